package com.torbedor.iReader.adThird;

/**
 * Receives the value of an A/B test (or the default when it cannot be fetched).
 */
public interface ISensorsABResult<T> {
    void onResult(T result);
}
