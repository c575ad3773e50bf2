package com.torbedor.iReader.task;

public class TaskMgr {
}
