/*
 * Keeps one ApkDownloader per package name in a process-wide map. obtainTask reuses or creates the
 * downloader and registers the caller's listener, getTask looks one up for receivers, and
 * removeTask stops a task and drops it.
 */
package com.evrovan.feedads.download;

import android.content.Context;

import java.util.HashMap;

public class TaskManager {
    public HashMap<String,ApkDownloader> tasks = new HashMap<>();
    private TaskManager(){

    }
    public static TaskManager getInstance(){
        return SingletonHolder.getInstance();
    }
    public static class SingletonHolder {
        public static TaskManager instance = new TaskManager();

        public static TaskManager getInstance(){
            return instance;
        }
    }
    /**
     * autoDownload sets visibility only when the task is first created and is ignored on reuse,
     * while the listener, package name and app name are applied on every call.
     */
    public ApkDownloader obtainTask(Context context, ApkDownloader.ApkDownloadCallback listener,  String packageName, String appName,boolean autoDownload){
        ApkDownloader task = null;
        if(tasks.containsKey(packageName)){
            task = tasks.get(packageName);
        }else{
            task = new ApkDownloader(context);
            task.setVisible(autoDownload);
            this.putTask(packageName,task);
        }
        task.addListener(listener);
        task.setPackageName(packageName);
        task.setAppName(appName);
        return  task;
    }
    public ApkDownloader getTask(String packageName){
        if(tasks.containsKey(packageName)){
            return tasks.get(packageName);
        }
        return null;
    }
    public void putTask(String packageName,ApkDownloader task){
       tasks.put(packageName,task);
    }


    /**
     * The task is stopped before it is removed; removing an unknown name does nothing.
     */
    public void removeTask(String packageName){
        if(tasks.containsKey(packageName)) {
            tasks.get(packageName).stopTask();
        }
        tasks.remove(packageName);
    }
}
