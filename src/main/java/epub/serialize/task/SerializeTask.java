/*
 * Base class for serialization tasks that logs each lifecycle callback (execute, cancel, finish,
 * pause, resume) under one tag after first running the parent's version. Each log line names the
 * task by class name, identity hash and key. Subclasses supply the priority and key, and
 * reportFailure routes a JSON failure record through onFinish.
 */
package epub.serialize.task;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public abstract class SerializeTask extends BaseTask {

    private static final String TAG = "SERIALIZEDEPUB";

    @Override
    public void onExecute() {
        super.onExecute();
        LOG.D(TAG, "execute task " + toString() + ", taskKey=" + getTaskKey());
    }

    @Override
    public void onCancel() {
        super.onCancel();
        LOG.E(TAG, "cancel task " + toString() + ", taskKey=" + getTaskKey());
    }

    @Override
    public void onFinish(boolean success, Object obj) {
        super.onFinish(success, obj);
        if (success) {
            LOG.D(TAG, "finish task " + toString() + " success ,taskKey=" + getTaskKey());
        } else {
            LOG.E(TAG, "finish task " + toString() + " fail ,taskKey=" + getTaskKey());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.E(TAG, "pause task " + toString() + " ,taskKey=" + getTaskKey());
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.D(TAG, "resume task " + toString() + " ,taskKey=" + getTaskKey());
    }

    public abstract int getPriority();

    public abstract String getTaskKey();

    @Override
    public String toString() {
        // Without a hashCode override, two tasks sharing a key still log as distinct instances,
        // e.g. "Foo@1a2b" and "Foo@3c4d".
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
    public SerializeTask clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy and throws CloneNotSupportedException unless the class
        // implements Cloneable.
        return (SerializeTask) super.clone();
    }

    // Finishes the task as failed, passing a JSON description of the task and the reason.
    public void reportFailure(Object message) {
        beforeFinish();
        JSONObject json = new JSONObject();
        try {
            json.put("task", toString());
            json.put("taskKey", getTaskKey());
            json.put("reason", message);
        } catch (JSONException e) {
            // The error is only printed, and onFinish still runs with whatever fields were already
            // added.
            e.printStackTrace();
        }
        // Reaches onFinish's fail branch, so the failure is logged at error level.
        onFinish(false, json);
    }
}
