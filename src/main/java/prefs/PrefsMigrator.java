package prefs;

public class PrefsMigrator {
}
