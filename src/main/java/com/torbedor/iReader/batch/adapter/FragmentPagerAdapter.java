/*
 * Caches one FragmentPagerItem per position so each page fragment is built by getItem only once.
 * instantiateItem finds the hosting fragment manager and either adds a new fragment or re-attaches
 * a known one; destroyItem only detaches, and setPrimaryItem moves menu visibility to the page in
 * front. Transactions are committed immediately, so a page's view exists by the time ViewPager
 * calls isViewFromObject.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import pager.FragmentPagerItem;

/**
 * Pager of BaseFragment pages. Each page is created once by getItem and added to the fragment
 * manager that owns the pager (the enclosing fragment's child manager, else the activity's);
 * pages that scroll away are detached and re-attached when they come back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    /**
     * Entries are put here but never removed, so every page fragment that gets built stays cached
     * for the adapter's life.
     */
    private final SparseArray<FragmentPagerItem> mItems = new SparseArray<>();
    private BaseFragment mCurrentFragment;

    public abstract BaseFragment getItem(int position);

    public FragmentPagerItem getPagerItem(int position) {
        return mItems.get(position);
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The add transaction and tag() both need a real container id, so a container without one
        // gets a generated id first.
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        FragmentManager fm = findFragmentManager(container);
        FragmentPagerItem item = mItems.get(position);
        if (item == null || item.getFragment() == null) {
            item = new FragmentPagerItem(position, getItem(position));
            mItems.put(position, item);
        }
        BaseFragment fragment = item.getFragment();
        if (fm != null) {
            // A fragment the manager already knows, including one detached by destroyItem, is
            // attached again, since adding the same fragment twice would fail.
            if (fragment.isAdded() || fragment.isDetached()) {
                fm.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
            } else {
                fm.beginTransaction().add(container.getId(), fragment, tag(container, position)).commitNowAllowingStateLoss();
            }
        }
        // Pages start with their menu hidden until setPrimaryItem picks them.
        if (fragment != mCurrentFragment) {
            fragment.setMenuVisibility(false);
        }
        // ViewPager hands this item back to destroyItem, setPrimaryItem and isViewFromObject,
        // which unwrap its fragment.
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        BaseFragment fragment = ((FragmentPagerItem) object).getFragment();
        FragmentManager fm = findFragmentManager(container);
        if (fm != null && fragment != null && fragment.isAdded()) {
            // Detaching tears down the view but keeps the fragment in the manager and in mItems
            // for the next attach.
            fm.beginTransaction().detach(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        BaseFragment fragment = ((FragmentPagerItem) object).getFragment();
        if (fragment != mCurrentFragment) {
            if (mCurrentFragment != null) {
                mCurrentFragment.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentFragment = fragment;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        BaseFragment fragment = ((FragmentPagerItem) object).getFragment();
        return fragment != null && fragment.getView() == view;
    }

    private static String tag(ViewGroup container, int position) {
        // For example, container id 7 and position 2 give "pager:7:2".
        return "pager:" + container.getId() + ":" + position;
    }

    private static FragmentManager findFragmentManager(View container) {
        try {
            // findFragment throws IllegalStateException when the container is in no fragment's
            // view, and the activity search below handles that case.
            Fragment parent = FragmentManager.findFragment(container);
            return parent.getChildFragmentManager();
        } catch (IllegalStateException e) {
            // the pager is not inside a fragment's view
        }
        Context context = container.getContext();
        // Context wrappers are unwrapped until a FragmentActivity turns up; without one, null
        // comes back and pages are created with no transaction at all.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return ((FragmentActivity) context).getSupportFragmentManager();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
