package com.torbedor.iReader.core.serializedEpub.bean;

/** The price of a chapter order and whether its fee page may show an ad (1). */
public class ChargingInfo {
    public float price;
    public int showAd;
}
