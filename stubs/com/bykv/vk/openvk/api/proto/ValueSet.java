package com.bykv.vk.openvk.api.proto;

/**
 * Stand-in for the CSJ (pangle) SDK's bridge value set, which is not available here.
 */
public interface ValueSet {
    boolean booleanValue(int key);

    int intValue(int key);

    <T> T objectValue(int key, Class<T> clazz);
}
