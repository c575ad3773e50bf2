package com.evrovan.feedads.data.entity.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ads of one response; the ad views use the first one. Serializable so it travels in an Intent.
 */
public class AdInfoList implements Serializable {
    private List<AdInfo> adInfos = new ArrayList<>();

    public AdInfoList() {
    }

    public AdInfoList(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    public void setAdInfos(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }
}
