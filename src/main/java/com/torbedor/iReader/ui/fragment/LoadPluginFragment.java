/*
 * Loading screen shown while a plugin is fetched: the presenter, created in the constructor, does
 * the work and drives this view through setProgressText and showErrorWithRetry. newInstance stores
 * the plugin address under the "url" argument. On failure the animated progress bar gives way to
 * an error view, and a click on it brings the progress bar back and asks the presenter to load the
 * same address again.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import presenter.LoadPluginPresenter;

/**
 * 下载插件loading页面
 */
public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {
    public BallProgressBar progressBar;
    public TextView progressText;
    public View errorView;

    public LoadPluginFragment() {
        // Set in the constructor, so mPresenter exists before any lifecycle callback or retry
        // click uses it.
        setPresenter(new LoadPluginPresenter(this));
    }

    /**
     * 可添加额外的入参
     */
    public static LoadPluginFragment newInstanceWithArgs(Bundle args) {
        LoadPluginFragment loadPluginFragment = new LoadPluginFragment();
        // The arguments are copied into a new Bundle, so the caller's Bundle is not the one
        // attached to the fragment.
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        loadPluginFragment.setArguments(bundle);
        return loadPluginFragment;
    }

    /**
     * 正常使用，必传参数
     */
    public static LoadPluginFragment newInstance(String pluginUrl) {
        Bundle params = new Bundle();
        params.putString("url", pluginUrl);
        return newInstanceWithArgs(params);
    }

    @Override
    public String getFragmentScreenName() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    @Override
    public String getFragmentTitle() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the ball animation starts at once because the screen begins
        // in its loading state.
        View rootView = inflater.inflate(R.layout.pluginfragment_layout, null);
        progressBar = (BallProgressBar) rootView.findViewById(R.id.loading_progressBar);
        progressBar.startBallAnimation();
        progressText = (TextView) rootView.findViewById(R.id.progress);
        errorView = rootView.findViewById(R.id.error);
        return rootView;
    }

    public void showErrorWithRetry(final String url) {
        progressBar.setVisibility(View.GONE);
        progressBar.stopBallAnimation();
        errorView.setVisibility(View.VISIBLE);
        // The listener is replaced on each call, so a retry always reloads the url from the latest
        // failure.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startBallAnimation();
                mPresenter.loadPlugin(url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setProgressText(String progress) {
        // Null until onCreateView runs, so progress reported earlier is dropped.
        if (progressText != null) {
            progressText.setText(progress);
        }

    }


}
