package com.torbedor.iReader.task.read;

/** The reading-task progress view asks for its progress to be worked out again. */
public interface OnProgressChangeListener {
    void onProgressChange();
}
