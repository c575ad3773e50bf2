package com.evrovan.feedads.api.opensdk;

/**
 * Progress of the app download started from a download ad.
 */
public interface SGAppDownloadListener {
    void onStart();

    void onDownloading(int progress);

    void onDownloadPaused();

    void onDownloadContinue();

    void onDownloadComplete();

    void onDownloadFailed();

    void onInstalled();
}
