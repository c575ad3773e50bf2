package com.torbedor.widge.widget.WelfareWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The welfare tasks the widget shows: bubbleA (the current coin task) and bubbleB (the treasure
 * box); either is null when the page sent none.
 */
public class TaskListWrapper {
    public Bubble bubbleA;
    public Bubble bubbleB;

    public static class Bubble {
        /** Reward amount: coins, or yuan when reward_type is 1. */
        public double amount;
        public int reward_type;
        public boolean isCountDown;
        public String title;
        public String task_type;
        public String jumpKey;

        static Bubble parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            Bubble bubble = new Bubble();
            bubble.amount = json.optDouble("amount", 0);
            bubble.reward_type = json.optInt("reward_type");
            bubble.isCountDown = json.optBoolean("isCountDown");
            bubble.title = json.optString("title");
            bubble.task_type = json.optString("task_type");
            bubble.jumpKey = json.optString("jumpKey");
            return bubble;
        }

        @Override
        public String toString() {
            return "{amount=" + amount + ", reward_type=" + reward_type + ", isCountDown=" + isCountDown
                    + ", title=" + title + ", task_type=" + task_type + ", jumpKey=" + jumpKey + "}";
        }
    }

    /** Reads {"bubbleA": {...}, "bubbleB": {...}}; a value that is not an object counts as absent. */
    public static TaskListWrapper parse(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no task data");
        }
        TaskListWrapper wrapper = new TaskListWrapper();
        wrapper.bubbleA = Bubble.parse(json.optJSONObject("bubbleA"));
        wrapper.bubbleB = Bubble.parse(json.optJSONObject("bubbleB"));
        return wrapper;
    }

    @Override
    public String toString() {
        return "TaskListWrapper{bubbleA=" + bubbleA + ", bubbleB=" + bubbleB + "}";
    }
}
