package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ (pangle) SDK's ad manager, which is not available here; it loads no ads.
 */
public interface TTAdManager {
}
