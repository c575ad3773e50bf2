package com.torbedor.iReader.read.ui;

/**
 * A posted step that carries one value set just before posting (the reader's back step gets
 * the recorded book's id); run() hands it to the action.
 */
public class ProgressTask implements Runnable {

    /** What to do with the value. */
    public interface Action {
        void run(Integer data);
    }

    private final Action action;
    private Integer data;

    public ProgressTask(Action action) {
        this.action = action;
    }

    public void setData(Integer data) {
        this.data = data;
    }

    public Integer getData() {
        return data;
    }

    @Override
    public void run() {
        if (action != null) {
            action.run(data);
        }
    }
}
