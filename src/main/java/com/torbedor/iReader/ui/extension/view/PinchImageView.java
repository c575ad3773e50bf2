package com.torbedor.iReader.ui.extension.view;

public class PinchImageView {
}
