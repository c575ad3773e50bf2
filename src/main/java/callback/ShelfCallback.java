package callback;

import shelfsign.SignInfo;

/** What the shelf's sign-in bar asks of the shelf screen. */
public interface ShelfCallback {
    void openSignPage(SignInfo info);

    void onSignChanged(SignInfo signInfo);
}
