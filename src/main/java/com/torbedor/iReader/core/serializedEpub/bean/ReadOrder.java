package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The order of a paid chapter as the server offers it: the chapter, its price, the fee page's
 * options and the preview text (mPreReadValue, "fee_preview_load_error" when it failed).
 */
public class ReadOrder {
    public DownloadInfo downloadInfo;
    public ChargingInfo chargingInfo;
    public FeePreInfo mFeePreInfo;
    public String mPreReadValue;
    /** Other ways to open the chapter (videos, coins, gift, short VIP); null when none. */
    public LockInfo lockInfo;
    /** The order page. */
    public String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
