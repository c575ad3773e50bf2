package com.torbedor.iReader.threadpool;

public class TaskDispatcher {
}
