/*
 * Holds two int flags for a download ad, stored with no checks; until they are set, both read 0,
 * Java's int default.
 */
package com.evrovan.feedads.data.entity.response;

import java.io.Serializable;

/**
 * Download behaviour of a download ad.
 */
public class DownloadConfig implements Serializable {
    // 0: 通知栏可暂停/继续下载
    private int close_continue;
    // 1: 点击直接下载，不打开落地页
    private int direct_result;

    public int getClose_continue() {
        return close_continue;
    }

    public void setClose_continue(int close_continue) {
        this.close_continue = close_continue;
    }

    /**
     * Returns the raw int; any value other than the documented one is passed through unchanged.
     */
    public int getDirect_result() {
        return direct_result;
    }

    public void setDirect_result(int direct_result) {
        this.direct_result = direct_result;
    }
}
