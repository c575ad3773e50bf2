/*
 * Adapts fixed lists of prebuilt views and titles to a ViewPager. Each position shows the same
 * View instance every time: it is added to the pager on instantiate and removed on destroy. The
 * view itself is the page key, so isViewFromObject is an identity check.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** Pages that are plain views, each with a title (the welfare center's tabs). */
public class MallPagerAdapter extends PagerAdapter {

    private final List<View> views;
    private final List<String> titles;

    public MallPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null view list means no pages; the titles never change the count.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view still attached to another parent is detached first, because addView throws for a
        // view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles give an empty string: with 3 views and 2 titles, position 2 gets "".
        return titles != null && position < titles.size() ? titles.get(position) : "";
    }
}
