package com.evrovan.feedads.data.request;

/**
 * Which ad domain family the SDK talks to (0 or 1) and where download events are reported.
 * The report address is a setting; with none set, nothing is reported.
 */
public class DomainConfig {
    private static final DomainConfig INSTANCE = new DomainConfig();

    private int domainType = 0;
    private String reportUrl = "";

    public static DomainConfig getInstance() {
        return INSTANCE;
    }

    public int getDomainType() {
        return domainType;
    }

    public void setDomainType(int domainType) {
        this.domainType = domainType;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl == null ? "" : reportUrl;
    }
}
