package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The "mine" tab: the account's name (or "未登录") at the top. The view is rebuilt on each
 * resume so a sign-in elsewhere shows at once.
 */
public class MineFragment extends BaseFragment {

    private TextView mNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel(getActivity(), 20);
        root.setPadding(pad, pad * 2, pad, pad);
        mNameView = new TextView(getActivity());
        mNameView.setTextSize(20);
        mNameView.setTextColor(Color.BLACK);
        mNameView.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(mNameView);
        updateAccount();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAccount();
    }

    private void updateAccount() {
        if (mNameView == null) {
            return;
        }
        String name = Account.getInstance().getUserName();
        mNameView.setText(TextUtils.isEmpty(name) ? "未登录" : name);
    }
}
