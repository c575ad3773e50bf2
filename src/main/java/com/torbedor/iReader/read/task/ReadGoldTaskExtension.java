package com.torbedor.iReader.read.task;

/** Extra settings of the chapter-end recommend-book task (JSON "extension"). */
public class ReadGoldTaskExtension {
    public String bookIds;

    @Override
    public String toString() {
        return "ReadGoldTaskExtension{bookIds=" + bookIds + "}";
    }
}
