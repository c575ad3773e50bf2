package com.torbedor.iReader.read.ui.bean;

public class RecommendBookInfo {
}
