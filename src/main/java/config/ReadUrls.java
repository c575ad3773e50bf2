package config;

public class ReadUrls {
}
