package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Shelf tab of the main screen: a frame that holds the shelf fragment. The shelf fragment is
 * driven by hand, the way the main tab drives its tabs: this fragment passes its lifecycle and
 * the activity's events on to it.
 */
public abstract class BaseBKShelfContainerFragment extends BaseFragment {

    /** Times resetShelfState may back out of nested shelf states (edit mode, open folder). */
    private static final int MAX_RESET_STEPS = 3;

    protected BaseFragment mShelfFragment;
    private boolean mTabSelected;

    /** Creates the shelf fragment this tab shows. */
    protected abstract BaseFragment createShelfFragment();

    public BaseFragment getShelfFragment() {
        return mShelfFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mShelfFragment == null) {
            mShelfFragment = createShelfFragment();
            mShelfFragment.setParentCallbak(this);
        }
        // no FragmentManager attaches the shelf fragment: it shares this fragment's host, and its
        // child manager gets a host and a state holder, as MainTabFragment gives its tabs
        try {
            Object host = Util.getField(this, "mHost");
            Util.setField(mShelfFragment, "mHost", host);
            Util.setField(mShelfFragment, "mParentFragment", this);
            Util.setField(mShelfFragment.getChildFragmentManager(), "mHost", host);
            Util.setFragmentManagerViewModel(mShelfFragment.getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mShelfFragment.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShelfFragment.setCoverFragmentManager(getCoverFragmentManager());
        mShelfFragment.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        View shelfView = mShelfFragment.onCreateView(inflater, root, savedInstanceState);
        if (shelfView != null) {
            if (shelfView.getParent() == null) {
                root.addView(shelfView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // getView() of the shelf fragment must return its view, as a FragmentManager would set it
            Util.setField(mShelfFragment, "mView", shelfView);
            mShelfFragment.onViewCreated(shelfView, savedInstanceState);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mShelfFragment.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mShelfFragment.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mShelfFragment.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShelfFragment.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mShelfFragment.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mShelfFragment.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mShelfFragment.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShelfFragment.onActivityResult(requestCode, resultCode, data);
    }

    /** Messages the screen leaves to this tab are the shelf's. */
    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg) || (mShelfFragment != null && mShelfFragment.handleMessage(msg));
    }

    /** Results of what the shelf started from the activity reach it here (see MainTabFragment). */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        mShelfFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        return mShelfFragment.onBackPress();
    }

    @Override
    public boolean onMenuOpened() {
        return mShelfFragment.onMenuOpened();
    }

    @Override
    public void onSmoothScrollToTop() {
        mShelfFragment.onSmoothScrollToTop();
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {
        mShelfFragment.onThemeChanged(isNightTheme);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mShelfFragment.dispatchKeyEvent(event);
    }

    /** The shelf tab became the current tab; selected again while current, it scrolls to the top. */
    public void onShelfTabSelected() {
        if (mTabSelected) {
            mShelfFragment.onSmoothScrollToTop();
        }
        mTabSelected = true;
    }

    public void onShelfTabUnselected() {
        mTabSelected = false;
    }

    /** Leaves edit mode and closes an open folder, as back presses would, before a jump to a tab. */
    public void resetShelfState() {
        for (int i = 0; i < MAX_RESET_STEPS && mShelfFragment.onBackPress(); i++) {
            // each back press undoes one level
        }
    }
}
