/*
 * The view is built in code as a title and four tappable cards. Each card is tagged with its
 * GENDER_ constant, and all of them share this fragment as their click listener. onClick reads the
 * tag, stores the sex only for the male and female picks, marks the preference as set and calls
 * the presenter's savePreference. mChosen turns away further taps until the next onResume.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * First onboarding page of CollectUserInfoActivity: the reader picks boys' books, girls' books,
 * both, or skips. The pick is stored ("sp_key_user_sex") and handed to the presenter, which
 * passes it on to the activity's request.
 */
public class CollectReadingPreferFragment extends BaseFragment<CollectReadingPreferPresenter> implements View.OnClickListener {

    /**
     * True from the first accepted tap until the next onResume, and shared by all four cards.
     */
    private boolean mChosen;

    public CollectReadingPreferFragment() {
        setPresenter(new CollectReadingPreferPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel2(24);
        root.setPadding(pad, pad * 3, pad, pad);

        TextView title = new TextView(inflater.getContext());
        title.setText("选择你的阅读偏好");
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        root.addView(title);

        root.addView(card(root, "男生小说", CollectReadingPreferPresenter.GENDER_MALE));
        root.addView(card(root, "女生小说", CollectReadingPreferPresenter.GENDER_FEMALE));
        root.addView(card(root, "都喜欢", CollectReadingPreferPresenter.GENDER_BOTH));
        root.addView(card(root, "跳过", CollectReadingPreferPresenter.GENDER_NONE));
        return root;
    }

    private View card(ViewGroup parent, String text, int gender) {
        TextView card = new TextView(parent.getContext());
        card.setText(text);
        card.setTextSize(18);
        card.setTextColor(Color.BLACK);
        card.setGravity(Gravity.CENTER);
        card.setBackgroundColor(0xFFF4F4F4);
        // The tag carries the card's GENDER_ value, and onClick unboxes it with a cast to Integer,
        // so any view given this listener needs an Integer tag.
        card.setTag(gender);
        card.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(64));
        lp.topMargin = Util.dipToPixel2(16);
        card.setLayoutParams(lp);
        return card;
    }

    @Override
    public void onClick(View v) {
        // One pick per page: the request is already on its way.
        if (mChosen || mPresenter == null) {
            return;
        }
        mChosen = true;
        int gender = (Integer) v.getTag();
        v.setSelected(true);
        // Only the male and female picks are stored as sex. Both and skip leave any earlier value
        // in place, yet all four picks still reach the presenter below.
        if (gender == CollectReadingPreferPresenter.GENDER_MALE || gender == CollectReadingPreferPresenter.GENDER_FEMALE) {
            SPHelper.getInstance().setInt("sp_key_user_sex", gender);
        }
        // Set for every pick, skip included, so the preference step counts as done.
        SPHelper.getInstance().setBoolean("sp_key_user_has_set_preference", true);
        mPresenter.savePreference(gender);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here, so returning to this page after a pick accepts one new tap.
        mChosen = false;
    }
}
