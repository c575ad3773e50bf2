package com.bykv.vk.openvk.api.proto;

/**
 * Stand-in for the CSJ (pangle) SDK's call bridge, which is not available here.
 */
public interface Bridge {
    <T> T call(int type, ValueSet values, Class<T> clazz);

    ValueSet values();
}
