package com.qumeng.advlib.core;

import android.content.Context;

/**
 * Stand-in for the Qumeng (QM) ad SDK, which is not available here: its settings, kept only so the
 * app can build them.
 */
public class QMConfig {

    public static class Builder {
        public Builder customControl(QMCustomControl control) {
            return this;
        }

        public Builder versionName(String versionName) {
            return this;
        }

        public QMConfig build(Context context) {
            return new QMConfig();
        }
    }
}
