package web;

public class WebViewManager {
}
