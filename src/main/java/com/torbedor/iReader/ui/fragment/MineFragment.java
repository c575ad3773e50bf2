/*
 * Builds its view in code and fills it in two steps: updateAccount sets the name line at once, and
 * onData, run through the fragment's handler, replaces the coin line and the entry list. Each
 * onResume refreshes the name and starts a fetch, so the list is rebuilt whenever the tab comes
 * back. Tapping the name starts sign-in only while signed out.
 */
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
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.mine.MineDataFetcher;
import app.mine.MineDataFetcher.MineDataCallback;
import app.mineinfo.MineResponse;

/**
 * The "mine" tab: the account's name (or "未登录") at the top, then the coins and the entries that
 * MineDataFetcher brings; an entry opens its page by its url. The view is rebuilt on each resume
 * so a sign-in elsewhere shows at once.
 */
public class MineFragment extends BaseFragment implements MineDataCallback {

    private TextView mNameView;
    private TextView mCoinView;
    private LinearLayout mItemsView;
    /**
     * One fetcher per fragment instance, reporting to this fragment through onData and onError.
     */
    private final MineDataFetcher mFetcher = new MineDataFetcher(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel(getActivity(), 20);
        // The top padding is doubled: 20dp at the sides and bottom, 40dp at the top.
        root.setPadding(pad, pad * 2, pad, pad);
        mNameView = new TextView(getActivity());
        mNameView.setTextSize(20);
        mNameView.setTextColor(Color.BLACK);
        mNameView.setGravity(Gravity.CENTER_VERTICAL);
        mNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When signed in, a tap on the name does nothing.
                if (!Account.getInstance().isLoggedIn()) {
                    PluginRely.login(getActivity());
                }
            }
        });
        root.addView(mNameView);
        mCoinView = new TextView(getActivity());
        mCoinView.setTextColor(Color.GRAY);
        root.addView(mCoinView);
        mItemsView = new LinearLayout(getActivity());
        mItemsView.setOrientation(LinearLayout.VERTICAL);
        root.addView(mItemsView);
        // The name shows before any data arrives; the coin line and the list stay empty until
        // onData.
        updateAccount();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAccount();
        mFetcher.fetch();
    }

    @Override
    public void onData(final MineResponse data) {
        // The update runs later through the fragment's handler; by then the view may be gone,
        // hence the checks inside.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // If the view was destroyed or the fragment detached, the data is dropped.
                if (mItemsView == null || getActivity() == null) {
                    return;
                }
                // Coins and balance share one line, separated by a full-width space.
                mCoinView.setText("金币 " + data.coin + "　余额 " + data.balance);
                // The old entries are removed first, so repeated deliveries replace the list
                // instead of adding to it.
                mItemsView.removeAllViews();
                for (final LineItemData item : data.items) {
                    TextView line = new TextView(getActivity());
                    line.setText(item.title);
                    line.setTextSize(16);
                    line.setTextColor(Color.BLACK);
                    int pad = Util.dipToPixel(getActivity(), 14);
                    line.setPadding(0, pad, 0, pad);
                    line.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry's url goes through URL.toConversion before the page is
                            // opened.
                            PluginRely.startActivityOrFragment(getActivity(), URL.toConversion(item.url), null);
                        }
                    });
                    mItemsView.addView(line);
                }
            }
        });
    }

    @Override
    public void onError(Exception e) {
        // the kept copy (or the name alone) stays shown
    }

    /**
     * Before onCreateView has run there is no name view to update.
     */
    private void updateAccount() {
        if (mNameView == null) {
            return;
        }
        String name = Account.getInstance().getUserName();
        // A null or empty user name is shown as "未登录".
        mNameView.setText(TextUtils.isEmpty(name) ? "未登录" : name);
    }
}
