/*
 * Keeps one DownloadAgent per URL for the whole process. obtainAgent returns the stored agent for
 * a URL or builds a new one, but never stores it, so a caller must call putAgent for later calls
 * to reuse it; removeAgent releases the agent and drops it.
 */
package com.evrovan.feedads.download;

import android.content.Context;

import java.util.HashMap;

public class DownloadManager {

    public HashMap<String, DownloadAgent> agents = new HashMap<>();

    private DownloadManager() {

    }

    public static class InstanceHolder {
        public static DownloadManager INSTANCE = new DownloadManager();

        public static DownloadManager getInstance() {
            return INSTANCE;
        }
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public DownloadAgent obtainAgent(Context context, DownloadAgent.AgentCallback callback, String url,
                                     boolean reportProgress) {
        DownloadAgent agent;
        // reportProgress applies only to a newly built agent and a reused one keeps its own, while
        // callback and url are overwritten, so the latest caller's callback replaces an earlier
        // one.
        if (!agents.containsKey(url)) {
            agent = new DownloadAgent(context);
            agent.setReportProgress(reportProgress);
        } else {
            agent = agents.get(url);
        }
        agent.setCallback(callback);
        agent.setUrl(url);
        return agent;
    }

    public void putAgent(String url, DownloadAgent agent) {
        agents.put(url, agent);
    }

    public void removeAgent(String url) {
        if (agents.containsKey(url)) {
            agents.get(url).release();
        }
        agents.remove(url);
    }
}
