package com.torbedor.iReader.Platform.Collection.behavior;

/** One block shown on screen, listed in EventMapData.blocks. */
public class ExposeBlock {
    public String id;
    public String name;
    public String type;
    public String pos;
}
