package com.torbedor.iReader.ui.fetcher;

/** An operation float (e.g. a read-time challenge) shown over the shelf. */
public class OperateFloatBean {
    public String resId;
    public String resName;
    public String blockId;
    public String blockName;
    public int type;

    public String getResId() {
        return resId;
    }

    public String getResName() {
        return resName;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    /** Type 1 is the read-time challenge. */
    public boolean isReadTimeChallenge() {
        return type == 1;
    }
}
