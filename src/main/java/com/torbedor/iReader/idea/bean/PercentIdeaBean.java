package com.torbedor.iReader.idea.bean;

public class PercentIdeaBean {
}
