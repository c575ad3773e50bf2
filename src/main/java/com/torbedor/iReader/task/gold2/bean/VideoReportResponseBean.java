package com.torbedor.iReader.task.gold2.bean;

public class VideoReportResponseBean {
}
