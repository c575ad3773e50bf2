package com.cy.library.test_tools.dialog.appid;

/** Stand-in for the ad test-tools library, which is not available here: every test id is disabled. */
public enum AppId {
    FL,
    Sigmob;

    public boolean isEnable;
    public String testId;
    public String testKey;
}
