/*
 * Lays out a title and one row per entry of AGES, and each row's click calls choose with its
 * 1-based position as a string. choose stores that id. Only when the host is
 * CollectUserInfoActivity does it pass the id with setAgeId and then call fetchCategories, in that
 * order. Under any other host, or when detached, the id is only stored.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;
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
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;

/**
 * Second onboarding page: the reader's age group. The id is stored ("sp_key_user_age_id"), given
 * to CollectUserInfoActivity and the activity's request is sent.
 */
public class CollectUserAgeFragment extends BaseFragment {

    /**
     * Labels in display order; a label's index plus 1 is its age id, so reordering the array
     * changes which id each group stores.
     */
    private static final String[] AGES = {"18岁以下", "18-24岁", "25-34岁", "35-44岁", "45岁以上"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel2(24);
        root.setPadding(pad, pad * 3, pad, pad);
        TextView title = new TextView(inflater.getContext());
        title.setText("选择你的年龄");
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        // For example, the third entry, 25-34岁 at index 2, gets the id "3".
        for (int i = 0; i < AGES.length; i++) {
            TextView item = new TextView(inflater.getContext());
            item.setText(AGES[i]);
            item.setTextSize(18);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER);
            item.setBackgroundColor(0xFFF4F4F4);
            // Age ids start at 1; 0 means not chosen.
            final String ageId = String.valueOf(i + 1);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(ageId);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(56));
            lp.topMargin = Util.dipToPixel2(12);
            root.addView(item, lp);
        }
        return root;
    }

    private void choose(String ageId) {
        // Stored before the host check, so the choice is kept even when the fragment is detached
        // or sits in another activity.
        SPHelper.getInstance().setString("sp_key_user_age_id", ageId);
        // getActivity returns null when the fragment is detached; instanceof is false for null, so
        // the activity calls are then skipped.
        Activity activity = getActivity();
        if (activity instanceof CollectUserInfoActivity) {
            ((CollectUserInfoActivity) activity).setAgeId(ageId);
            ((CollectUserInfoActivity) activity).fetchCategories();
        }
    }
}
