package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Stack of {@link BaseFragment}s laid over one container of an activity. The first fragment is
 * started with the container; each later one is added on top of it, so only the top one takes
 * input. Back closes the top fragment unless it handles the key itself.
 */
public class CoverFragmentManager {

    /** Upper bound of stacked fragments; beyond it no layer is added. */
    private static final int MAX_LAYER = 10;

    private final Activity mActivity;
    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private ViewGroup mContainer;
    /** The stack was given a container of its own, so it is the activity's whole content. */
    private boolean mOwnsContent;

    public CoverFragmentManager(Activity activity) {
        mActivity = activity;
    }

    /** Starts the bottom fragment of the stack inside container. */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        mContainer = container;
        mOwnsContent = true;
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        startFragment(fragment);
    }

    public void startFragment(BaseFragment fragment, Bundle arguments) {
        if (arguments != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                fragment.setArguments(arguments);
            } else {
                args.putAll(arguments);
            }
        }
        startFragment(fragment);
    }

    public void startFragment(BaseFragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (mContainer == null && mActivity != null) {
            // Without a container of its own the stack covers the activity's content.
            mContainer = mActivity.findViewById(android.R.id.content);
        }
        if (fragment == null || fm == null || mContainer == null || mFragments.contains(fragment)) {
            return;
        }
        fragment.setCoverFragmentManager(this);
        FragmentTransaction transaction = fm.beginTransaction();
        if (!mFragments.isEmpty()) {
            int enter = fragment.onCreateAnimation(true);
            if (enter != 0) {
                transaction.setCustomAnimations(enter, 0);
            }
            // the fragment library adds a view after the views of the fragments below it; the
            // bottom one's view is the container itself, so the new view would go beneath it all.
            // On top, the page hides what lies under it and keeps the taps.
            transaction.runOnCommit(() -> {
                View page = fragment.getView();
                if (page != null) {
                    page.bringToFront();
                    page.setClickable(true);
                    if (page.getBackground() == null) page.setBackgroundColor(Color.WHITE);
                }
            });
        }
        transaction.add(mContainer.getId(), fragment);
        transaction.commitAllowingStateLoss();
        BaseFragment below = getTopFragment();
        mFragments.add(fragment);
        if (below != null && below.isResumed()) {
            below.onPause();
        }
    }

    public void finishFragmentWithAnimation(BaseFragment fragment) {
        removeFragment(fragment, true);
    }

    public void finishFragment(BaseFragment fragment) {
        removeFragment(fragment, false);
    }

    private void removeFragment(BaseFragment fragment, boolean animate) {
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean wasTop = index == mFragments.size() - 1;
        mFragments.remove(index);
        FragmentManager fm = getFragmentManager();
        if (fm != null && fragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            int exit = animate ? fragment.onCreateAnimation(false) : 0;
            if (exit != 0) {
                transaction.setCustomAnimations(0, exit);
            }
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
        BaseFragment top = getTopFragment();
        if (wasTop && top != null && top.isAdded() && !top.isRemoving()) {
            top.onResume();
        }
        // The last fragment gone means nothing is left to show.
        if (mFragments.isEmpty() && mActivity != null && mOwnsContent) {
            mActivity.finish();
        }
    }

    /** Closes every fragment above the bottom one. */
    public void clearTop() {
        while (mFragments.size() > 1) {
            finishFragment(mFragments.get(mFragments.size() - 1));
        }
    }

    /**
     * Back goes to the top fragment first; if it does not handle it and other fragments lie
     * below, the top one is closed. Returns false when the activity should handle back.
     */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top.onBackPress()) {
            return true;
        }
        if (mFragments.size() > 1 || !mOwnsContent) {
            finishFragmentWithAnimation(top);
            return true;
        }
        return false;
    }

    /** Passes an activity result to the top fragment. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onFragmentResult(requestCode, resultCode, data);
        }
    }

    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
    }

    public int getFragmentCount() {
        return mFragments.size();
    }

    public boolean contains(BaseFragment fragment) {
        return mFragments.contains(fragment);
    }

    /** A fragment covers the bottom one. */
    public boolean isCoverViewShow() {
        return mFragments.size() > 1;
    }

    public boolean isEnableAddLayer() {
        return mFragments.size() < MAX_LAYER;
    }

    private FragmentManager getFragmentManager() {
        if (mActivity instanceof FragmentActivity) {
            return ((FragmentActivity) mActivity).getSupportFragmentManager();
        }
        return null;
    }
}
