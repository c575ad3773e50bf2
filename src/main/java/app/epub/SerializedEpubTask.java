/*
 * Wraps each lifecycle step of a BaseTask (execute, pause, resume, cancel, finish) by calling the
 * superclass first and then logging the step with the task's identity and the key given by the
 * concrete subclass. Subclasses supply getType and getTaskKey. fail stops the task, packs its
 * description, key and reason into a JSON object, and finishes it as unsuccessful with that object
 * as the result.
 */
package app.epub;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public abstract class SerializedEpubTask extends BaseTask
{

    public abstract int getType();

    public abstract String getTaskKey();

    @Override
    public void finish(boolean prepareSuccess, Object obj)
    {
        super.finish(prepareSuccess, obj);
        // Success logs at debug level and failure at error level, both with the task key so the
        // lines of one task can be matched.
        if (prepareSuccess)
        {
            LOG.D("SERIALIZEDEPUB", "finish task " + this.toString() + " success ," + "taskKey=" + this.getTaskKey());
        }
        else
        {
            LOG.E("SERIALIZEDEPUB", "finish task " + this.toString() + " fail ," + "taskKey=" + this.getTaskKey());
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();
        LOG.E("SERIALIZEDEPUB", "cancel task " + this.toString() + ", taskKey=" + this.getTaskKey());
    }

    @Override
    public void execute()
    {
        super.execute();
        LOG.D("SERIALIZEDEPUB","execute task " + this.toString() + ", taskKey=" + this.getTaskKey());
    }

    @Override
    public void pause()
    {
        super.pause();
        LOG.E("SERIALIZEDEPUB", "pause task " + this.toString() + " ," + "taskKey=" + this.getTaskKey());
    }

    @Override
    public void resume()
    {
        super.resume();
        LOG.D("SERIALIZEDEPUB", "resume task " + this.toString() + " ," + "taskKey=" + this.getTaskKey());
    }

    @Override
    public String toString()
    {
        // Simple class name plus hashCode in hex, so two instances of one subclass can be told
        // apart in the logs.
        return getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    }

    @Override
    public SerializedEpubTask clone() throws CloneNotSupportedException
    {
        return (SerializedEpubTask) super.clone();
    }

    /**
     * Stops the task and finishes it as failed, describing the task and the reason in a JSON object.
     */
    public void fail(Object obj)
    {
        // The task is stopped before the failure result is built and reported through finish
        // below, which logs it at error level.
        stop();

        JSONObject jo = new JSONObject();
        try
        {
            jo.put("task", toString());
            jo.put("taskKey", getTaskKey());
            jo.put("reason", obj);
        }
        catch (JSONException e)
        {
            // If a put fails, the trace is printed and the partly filled object is still passed to
            // finish.
            e.printStackTrace();
        }

        finish(false, jo);
    }
}
