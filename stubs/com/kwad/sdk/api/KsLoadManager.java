package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK, which is not available here: the ad loader type, of which no
 * instance exists.
 */
public interface KsLoadManager {
}
