package com.umeng.umverify.view;

import android.view.View;

/**
 * Stand-in for the Umeng one-key login SDK's custom-view entry, which is not available here: it
 * only carries the view and the root it goes into.
 */
public class UMAuthRegisterViewConfig {

    public View view;
    public int rootViewId;

    public static class Builder {

        private final UMAuthRegisterViewConfig config = new UMAuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            config.rootViewId = rootViewId;
            return this;
        }

        public UMAuthRegisterViewConfig build() {
            return config;
        }
    }
}
