package com.torbedor.iReader.module.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the proxies for the optional modules. Each proxy class gets one shared instance,
 * made on first request with its no-argument constructor.
 */
public class ProxyFactory {

    private static final Map<Class<?>, Proxy> sProxies = new HashMap<>();

    /**
     * Returns null only when the class cannot be instantiated.
     */
    public static synchronized <T extends Proxy> T createProxy(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        Proxy proxy = sProxies.get(clazz);
        if (proxy == null) {
            try {
                proxy = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            sProxies.put(clazz, proxy);
        }
        return clazz.cast(proxy);
    }
}
