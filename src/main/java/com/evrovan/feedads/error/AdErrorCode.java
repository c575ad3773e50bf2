package com.evrovan.feedads.error;

/**
 * Error codes the SDK reports through SGAdError. code and errorCode hold the same number.
 */
public enum AdErrorCode {
    NOAD(20001, "没有广告"),
    NETERROR(20002, "网络异常"),
    ADDRAWERROR(20003, "广告渲染失败"),
    LOADRESOURCEERROR(20004, "广告资源加载失败");

    public final int code;
    public final int errorCode;
    public final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.errorCode = code;
        this.message = message;
    }
}
