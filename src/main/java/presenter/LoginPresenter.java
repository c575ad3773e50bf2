package presenter;

import android.app.Activity;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * What the login views ask of the login screen: the agreement (privacy) box, the agreement pages
 * and close. The login flow itself is in com.torbedor.iReader.ui.presenter.LoginPresenter.
 */
public class LoginPresenter<V extends BaseFragment> extends FragmentPresenter<V> {

    protected boolean agreementChecked;

    public LoginPresenter(V view) {
        super(view);
    }

    public boolean isAgreementChecked() {
        return agreementChecked;
    }

    public void setAgreementChecked(boolean checked) {
        agreementChecked = checked;
    }

    public boolean isPrivacyChecked() {
        return isAgreementChecked();
    }

    public void setPrivacyChecked(boolean checked) {
        setAgreementChecked(checked);
    }

    /** The user ticked or cleared the box on a page. */
    public void onAllowCheckChanged(boolean checked) {
        setAgreementChecked(checked);
    }

    public void onUserAgreementClick() {
        openPage(URL.URL_USE_PROTOCOL);
    }

    public void onPrivacyPolicyClick() {
        openPage(URL.URL_PRIVACY_AGREEMENT);
    }

    /** The page's own phone-login button. */
    public void onPhoneLoginClick() {
    }

    public void onCloseClick() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected Activity getActivity() {
        return mView == null ? null : mView.getActivity();
    }

    private void openPage(String url) {
        Activity activity = getActivity();
        if (activity != null) {
            PluginLauncher.open(activity, url, null, -1, true);
        }
    }
}
