/*
 * Shows a male, female or skip choice. A tap marks the chosen option, makes every option
 * unclickable, slides the other option away and passes the code held by a UserPreferenceManager to
 * Select2Presenter. Skip adds code 3 and replaces its own text with a loading message instead of
 * animating. onCreateView must run before any click, because it binds the views, clears their
 * selection, creates the preference manager and registers this fragment as the click listener.
 * Each handled tap is also reported as an analytics click event.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReader.ui.activity.SelectBook.preference.UserPreferenceManager;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

public class Select2Fragment extends BaseFragment<Select2Presenter> implements View.OnClickListener {

    /**
     * animWidth starts as the display width, but onClick overwrites it with the right edge of the
     * tapped row's check image before animating, so that becomes the slide-out distance.
     * animHeight and topMarginPx are the pixel height and top margin the collapsing option shrinks
     * from.
     */
    private int animWidth = PluginRely.getDisplayWidth(), animHeight = Util.dipToPixel2(90);
    private int topMarginPx = Util.dipToPixel2(22.67f);
    private TextView skipTv;
    private TextView maleNameTv;
    private TextView femaleNameTv;
    private TextView loadingTv;
    private UserPreferenceManager preferenceManager;

    private ImageView maleCheckedIv;
    private ImageView femaleCheckedIv;

    private TextView titleTv;

    public Select2Fragment() {
        setPresenter(new Select2Presenter(this));
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    /**
     * Only the button field varies between calls. Any exception while building or sending the
     * event is swallowed, so reporting can never break the click flow.
     */
    private void reportClick(String content) {
        try {
            JSONObject data = new JSONObject();
            data.put("page", getFragmentTitle());
            data.put("block", "item");
            data.put("position", "偏好选择");
            data.put("content", "偏好选择");
            data.put("button", content);
            SensorsDataHelper.trackEvent2("click_Item", data);
        } catch (Exception ignored) {
        }
    }

    /**
     * 更新偏好
     */
    private void togglePreference(int preference) {
        // Does nothing until onCreateView has created the manager.
        if (preferenceManager == null) {
            return;
        }
        // Acts as a toggle: a code already present is removed, otherwise it is added. onClick
        // makes every option unclickable right after a tap, so in practice each code is only added
        // once.
        if (preferenceManager.hasPreference(preference)) {
            preferenceManager.removePreference(preference);
        } else {
            preferenceManager.addPreference(preference);
        }
    }

    private void showLoading() {
        if (skipTv != null) {
            skipTv.setText(R.string.select_usr_preference_loading);
            skipTv.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A null array or null entries are skipped. Unclickable views stop delivering onClick, which
     * blocks a second choice while saving runs.
     */
    private void disableClicks(View ... items) {
        if (items == null) {
            return;
        }
        for (View item : items) {
            if (item != null) {
                item.setClickable(false);
            }
        }
    }

    private void setViewsSelected(boolean isSelected, View ... items) {
        if (items == null) {
            return;
        }
        for (View item : items) {
            if (item != null) {
                item.setSelected(isSelected);
            }
        }
    }

    /**
     * Slides the given option out to the left, then collapses its height and hides it.
     */
    private void animateCollapse(TextView tv, ImageView iv) {
        if (titleTv != null) {
            titleTv.setVisibility(View.GONE);
        }
        if (skipTv != null) {
            skipTv.setVisibility(View.INVISIBLE);
        }
        if (loadingTv != null) {
            loadingTv.setVisibility(View.INVISIBLE);
        }
        // With a single value the animator runs from 0 to 900 over 900 ms with linear timing, so
        // the animated value roughly equals the elapsed milliseconds.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(900);
        valueAnimator.setDuration(900);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // First phase, 0 to 400: both views move left by up to animWidth. For example,
                // value 200 gives fraction -0.5, shifting them half of animWidth.
                if (value <= 400) {
                    float fraction = -value / 400f;
                    tv.setTranslationX(fraction * animWidth);
                    iv.setTranslationX(fraction * animWidth);
                } else if (value <= 700) {
                    float fraction = (700 - value) / 300f;
                    iv.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tv.getLayoutParams();
                    params.height = (int) (animHeight * fraction);
                    params.topMargin = (int) (topMarginPx * fraction);
                    tv.setLayoutParams(params);
                } else if (tv != null && tv.getVisibility() != View.GONE) {
                    tv.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The loading text, hidden at the start, appears only after the whole collapse has
                // finished.
                if(loadingTv != null && loadingTv.getVisibility() != View.VISIBLE){
                    loadingTv.setVisibility(View.VISIBLE);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * The type argument is not used. The method makes every option unclickable and shows loading,
     * the same as the skip path.
     */
    public void resetViews(int type) {
        disableClicks(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
        showLoading();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are still passed to the tracking helper but change no state.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            // Skip adds code 3 to the manager before saving, so the presenter receives whatever
            // the manager reports for that code.
            case R.id.Id_preference_skip:
                disableClicks(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
                showLoading();
                preferenceManager.addPreference(3);
                mPresenter.savePreference(preferenceManager.getPreference());
                reportClick("随便看看");
                break;
            case R.id.id_male_name:
            case R.id.id_male_checked_iv:
                // animWidth must be set before animateCollapse, whose update listener reads it on
                // each frame. The male row's check-image edge sets how far the female row slides.
                animWidth = maleCheckedIv.getRight();
                setViewsSelected(true, maleNameTv, maleCheckedIv);
                disableClicks(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
                togglePreference(1);
                animateCollapse(femaleNameTv, femaleCheckedIv);
                mPresenter.savePreference(preferenceManager.getPreference());
                reportClick("男生");
                break;
            case R.id.id_female_name:
            case R.id.id_female_checked_iv:
                // Mirror of the male branch: the female row's check-image edge sets how far the
                // male row slides, and code 2 is toggled.
                animWidth = femaleCheckedIv.getRight();
                setViewsSelected(true, femaleNameTv, femaleCheckedIv);
                disableClicks(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
                togglePreference(2);
                animateCollapse(maleNameTv, maleCheckedIv);
                mPresenter.savePreference(preferenceManager.getPreference());
                reportClick("女生");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.select_usr_preference_fragment, container, false);
        skipTv = v.findViewById(R.id.Id_preference_skip);
        titleTv = v.findViewById(R.id.id_title_tv);
        loadingTv = v.findViewById(R.id.id_loading_tv);
        femaleCheckedIv = v.findViewById(R.id.id_female_checked_iv);
        femaleNameTv = v.findViewById(R.id.id_female_name);
        maleCheckedIv = v.findViewById(R.id.id_male_checked_iv);
        maleNameTv = v.findViewById(R.id.id_male_name);
        // All four option views start deselected, so only the tapped pair becomes selected in
        // onClick.
        maleCheckedIv.setSelected(false);
        maleNameTv.setSelected(false);
        femaleCheckedIv.setSelected(false);
        femaleNameTv.setSelected(false);
        preferenceManager = new UserPreferenceManager();
        skipTv.setOnClickListener(this);
        maleCheckedIv.setOnClickListener(this);
        maleNameTv.setOnClickListener(this);
        femaleCheckedIv.setOnClickListener(this);
        femaleNameTv.setOnClickListener(this);
        return v;
    }
}
