package com.torbedor.iReader.Plug;

/**
 * A class loaded from a plugin; the host hands it its services before use.
 */
public interface IPlug {

    void setPlatform(IPlatform platform);
}
