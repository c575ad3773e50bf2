package com.qumeng.advlib.core;

/**
 * Stand-in for the Qumeng (QM) ad SDK, which is not available here: a location handed to it.
 */
public interface IQLocation {
}
