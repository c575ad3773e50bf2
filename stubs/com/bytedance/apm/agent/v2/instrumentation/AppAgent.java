package com.bytedance.apm.agent.v2.instrumentation;

/** Stand-in for the ByteDance APM application instrumentation agent, which is not available here: traces are dropped. */
public class AppAgent {

    public static void onTrace(String methodName, boolean isStart) {
    }
}
