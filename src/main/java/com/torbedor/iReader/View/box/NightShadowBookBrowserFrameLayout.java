package com.torbedor.iReader.View.box;

public class NightShadowBookBrowserFrameLayout {
}
