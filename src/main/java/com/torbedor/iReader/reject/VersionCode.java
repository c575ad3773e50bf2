package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Records the app version in which a plugin-facing method appeared. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface VersionCode {
    int value();
}
