package com.bytedance.sdk.open.aweme.common.model;

/**
 * Stand-in for the Douyin open SDK's request model, which is not available here.
 */
public abstract class BaseReq {
}
