/*
 * Pairs a pager position, fixed at construction, with the fragment for that position.
 */
package pager;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** One page of a FragmentPagerAdapter: the fragment created for that position. */
public class FragmentPagerItem {
    private final int mPosition;
    private BaseFragment mFragment;

    public FragmentPagerItem(int position, BaseFragment fragment) {
        mPosition = position;
        mFragment = fragment;
    }

    public int getPosition() {
        return mPosition;
    }

    public BaseFragment getFragment() {
        return mFragment;
    }

    /**
     * Only the fragment can be replaced; the position never changes after construction.
     */
    public void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }
}
