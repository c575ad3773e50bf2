package com.torbedor.iReader.cloud3.vo;

/** The status button of a cloud book row was tapped; event is the button (its tag the book). */
public interface ICloudBookStatus<T> {
    void onEventChangeStatus(T event);
}
