package com.torbedor.iReader.read.ui.bean;

/**
 * The reader's gift (tipping) entry as the server configures it, parsed from JSON.
 */
public class AdViewConfig {
    /** The user can claim a reward now. */
    public boolean rewardAvailable;
    /** The reward entry is switched on. */
    public boolean rewardEnabled;
    /** The entry may be pointed out with a guide. */
    public boolean guideEnabled;
    public String rewardLink;
    public String rewardTitle;
    public String rewardContent;
}
