/*
 * Shows an advice page for low storage or lag, with two buttons that forward to the presenter's
 * clearCache and goClear. The presenter is created in onCreate, the views are inflated once in
 * onCreateView and kept in rootView, and the click listeners are bound in onViewCreated, once the
 * views exist. The title bar and the cache text are set up again on every onCreateView call.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltelio.core.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {
	protected TitleBar titleBar;

	private View rootView;
	private View clearCacheButton;
	private View goClearButton;
	private TextView cacheSizeText;

	/**
	 * One shared listener tells the two buttons apart by identity; any other view only gets
	 * tracked.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (clearCacheButton == v) {
				mPresenter.clearCache();
			} else if (goClearButton == v) {
				mPresenter.goClear();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
    @Override
    protected String getFragmentTitle() {
        return "存储空间不足/卡顿怎么办?";
    }

    @Override
    protected String getFragmentScreenName() {
        return "存储空间不足/卡顿怎么办?";
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter must exist before the buttons can be clicked, since the listener calls
		// mPresenter directly.
		mPresenter = new ClearCachePresenter(this);
		setPresenter(mPresenter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // A kept rootView is returned again on later calls, so the views are looked up only on the
        // first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(com.vellelor.iReaderFree.R.layout.clear_cache_fragment, container, false);
            titleBar = rootView.findViewById(R.id.title_bar);
            clearCacheButton = rootView.findViewById(com.vellelor.iReaderFree.R.id.clear);
            goClearButton = rootView.findViewById(com.vellelor.iReaderFree.R.id.go_clear);
            cacheSizeText = rootView.findViewById(com.vellelor.iReaderFree.R.id.clear_app_cache_text);
        }
        setupTitleBar();
        // The cache text is a format string filled with the app name.
        String format = String.format(getString(com.vellelor.iReaderFree.R.string.clear_app_cache_text),
                getString(com.qq.e.R.string.app_name));
        cacheSizeText.setText(format);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupTitleBar() {
		//是否适配状态栏
		titleBar.setImmersive(getIsImmersive());
		//NavigationIcon
		titleBar.setNavigationIconDefault();
		// The navigation icon closes the fragment.
		titleBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// 防穿透
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {

				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		//Title
		titleBar.setTitle(getFragmentTitle());
		titleBar.setBackgroundColor(0xFFEFEFEF);
	}

	/**
	 * Called from onViewCreated, after onCreateView has found both buttons; calling it earlier
	 * would hit null fields.
	 */
	private void bindClickListeners() {
		clearCacheButton.setOnClickListener(clickListener);
		goClearButton.setOnClickListener(clickListener);
	}

	@Override
	public boolean onBackPress() {
		return super.onBackPress();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindClickListeners();
	}

}
