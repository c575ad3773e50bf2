package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Presenter bound to one fragment. The fragment forwards its lifecycle to the presenter; the view
 * counts as attached from construction until the fragment is destroyed.
 */
public class FragmentPresenter<V extends BaseFragment> {

    protected V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    /** Messages of the fragment's handler that the fragment itself does not take. */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
        // The fragment is gone: later callbacks see no view.
        mView = null;
    }
}
