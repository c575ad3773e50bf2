package com.noah.api;

/** Stand-in for the Noah ad SDK, which is not available here: global settings, none used. */
public class GlobalConfig {

    public static class Builder {
        public GlobalConfig build() {
            return new GlobalConfig();
        }
    }
}
