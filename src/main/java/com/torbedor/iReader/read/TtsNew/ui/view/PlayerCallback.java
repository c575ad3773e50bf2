package com.torbedor.iReader.read.TtsNew.ui.view;

/** The listening page that hosts the player header (what it hands the header's taps to). */
public interface PlayerCallback {
}
