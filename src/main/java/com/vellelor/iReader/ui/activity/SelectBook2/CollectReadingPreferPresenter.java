/*
 * Turns a reading-preference code into a category string and hands it to the attached
 * CollectUserInfoActivity. It then either asks that activity to fetch categories or moves it to
 * page 1. The activity is captured in onAttach, so savePreference depends on onAttach having run
 * with a CollectUserInfoActivity first.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.lang.ref.WeakReference;

public class CollectReadingPreferPresenter extends FragmentPresenter<CollectReadingPreferFragment> {

    public static final int GENDER_NONE = -1;
    /**
     * 泛人群预选
     */
    public static final int GENDER_BOTH = 0;
    /**
     * 男生
     */
    public static final int GENDER_MALE = 1;
    /**
     * 女生
     */
    public static final int GENDER_FEMALE = 2;

    /**
     * Set only when the attached activity is a CollectUserInfoActivity, and held weakly so the
     * presenter does not keep the activity alive.
     */
    private WeakReference<CollectUserInfoActivity> activityRef;

    public CollectReadingPreferPresenter(CollectReadingPreferFragment fragment) {
        super(fragment);
    }

    /**
     * Passes the chosen preference on to the activity; a negative value means none was chosen.
     */
    public void savePreference(int preference) {
        String categories;
        // When nothing was chosen, category "0" is stored and categories are fetched at once,
        // without the group and getFrom checks below.
        if (preference < 0) {
            categories = "0";
            activityRef.get().setCategories(categories);
            activityRef.get().fetchCategories();
            return;
        }
        categories = String.valueOf(preference);
        // Both-genders becomes the two single codes joined, so 0 gives "1,2", while 1 stays "1"
        // and 2 stays "2".
        if (preference == GENDER_BOTH) {
            categories = "1,2";
        }
        activityRef.get().setCategories(categories);
        // Categories are fetched right away unless isBt2Group is true or getFrom returns 2. In
        // either of those cases page 1 is shown instead.
        if (!ABTestUtil.isBt2Group() && activityRef.get().getFrom() != 2) {
            activityRef.get().fetchCategories();
            return;
        }
        activityRef.get().showPage(1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CollectUserInfoActivity) {
            activityRef = new WeakReference<>((CollectUserInfoActivity) activity);
        }
    }
}
