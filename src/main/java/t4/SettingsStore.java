package t4;

public class SettingsStore {
}
