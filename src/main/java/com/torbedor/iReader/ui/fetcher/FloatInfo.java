package com.torbedor.iReader.ui.fetcher;

/** A float entry of the shelf (an operation bubble): what it shows and where it leads. */
public class FloatInfo {
    protected String id;
    protected String name;
    protected String blockId;
    protected String blockName;
    protected String target;
    protected boolean local;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getTarget() {
        return target;
    }

    public boolean isLocal() {
        return local;
    }

    /** Key of today's close of this entry (closed entries stay hidden for the day). */
    public String getTodayKey() {
        return "float_closed_" + id + "_" + (System.currentTimeMillis() / (24 * 3600 * 1000L));
    }
}
