package com.torbedor.iReader.account.Login.ui;

/** A page of the login pager. */
public interface LoginPageView {

    /** Re-reads the state the page shows (for example the agreement box). */
    void refresh();

    void setAgreementChecked(boolean checked);

    /** The page became the visible one (true) or was left. */
    void setShown(boolean shown);
}
