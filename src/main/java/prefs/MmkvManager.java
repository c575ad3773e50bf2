package prefs;

public class MmkvManager {
}
