package theme;

public class UserStoreConfig {
}
