package com.bytedance.sdk.open.aweme.common.model;

/**
 * Stand-in for the Douyin open SDK's response model, which is not available here.
 */
public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public boolean isSucceed() {
        return errorCode == 0;
    }
}
