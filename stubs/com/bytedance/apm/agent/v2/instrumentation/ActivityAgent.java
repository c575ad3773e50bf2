package com.bytedance.apm.agent.v2.instrumentation;

/** Stand-in for the ByteDance APM activity instrumentation agent, which is not available here: traces are dropped. */
public class ActivityAgent {

    public static void onTrace(String activityName, String methodName, boolean isStart) {
    }
}
