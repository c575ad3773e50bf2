package com.torbedor.iReader.View.box.listener;

/** A screen root that can lay the night shade over its content. */
public interface NightAnimationInterface {

    void setShadowVisible(boolean visible);
}
