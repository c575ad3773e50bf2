package com.evrovan.feedads.api.opensdk;

/**
 * Where the app of a download ad stands on this device.
 */
public enum SGAppDownloadStatus {
    // 非下载类广告或尚未下载
    ISNOTDOWNLOADAD,
    // 已下载一部分
    DOWNLOADPART,
    // 已下载完成，等待安装
    WAITINSTALL,
    // 已安装
    INSTALLED
}
