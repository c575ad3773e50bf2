package com.torbedor.iReader.core.serializedEpub.bean;

/** What the fee page of a chapter offers before buying: the ad button and the auto-buy switch. */
public class FeePreInfo {
    /** The ad button (free reading by an ad), or null. */
    public FeeButton mAdInfo;
    /** Following chapters are bought automatically. */
    public boolean mAutoBuySwitch;

    public boolean getAutoBuySwitch() {
        return mAutoBuySwitch;
    }
}
