package autoread;

public class AutoReadConfig {
}
