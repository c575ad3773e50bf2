package util;

public class CoinAnimConfig {
}
