package com.torbedor.iReader.task.gold2.listener;

public class CallBack {
}
