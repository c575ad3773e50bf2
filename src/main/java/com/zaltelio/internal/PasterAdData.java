package com.zaltelio.internal;

/**
 * A loaded paster (pre-roll) ad: its config and the platform it came from.
 */
public class PasterAdData {

    /** Where an ad came from. */
    public static class SourceInfo {
        public String sourceName;

        public SourceInfo(String sourceName) {
            this.sourceName = sourceName;
        }
    }

    /** Config of the ad slot that produced the ad. */
    public static class BaseAdConfig {
        public final SourceInfo info;

        public BaseAdConfig(SourceInfo info) {
            this.info = info;
        }
    }

    private final BaseAdConfig baseAdConfig;

    public PasterAdData(String sourceName) {
        this.baseAdConfig = new BaseAdConfig(new SourceInfo(sourceName));
    }

    public BaseAdConfig getBaseAdConfig() {
        return baseAdConfig;
    }
}
