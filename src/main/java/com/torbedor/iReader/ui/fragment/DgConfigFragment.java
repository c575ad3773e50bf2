/*
 * Provides a debug screen for choosing the URL type the app uses (1, 2 or 3), plus optional
 * channel, inner version, custom host and review-topic settings, all held on DgConfigPresenter.
 * When the view is created, the widgets are looked up and then filled from the presenter's current
 * values. Radio-group callbacks write the chosen values straight back into presenter fields and
 * toggle which extra input sections are visible. Commit passes the four text inputs to saveConfig
 * and reset calls resetConfig; both leave through finish, which also calls APP.onAppExit.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountClearListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppEnvironment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;

public class DgConfigFragment extends BaseFragment<DgConfigPresenter> implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private TextView mUrlTypeTv;
    private TextView mPhpBaseTv;
    private TextView mInfoTv;
    private View mMoreConfigTip;
    private View mResetConfigTv;
    private View mCommitTv;

    private RadioButton mHuiduRbt;
    private RadioButton mSimulateRbt;
    private RadioButton mFormalRbt;

    private View mSimulateConfigLayout;
    private EditText mSimulateEditText;

    private View mChannelConfigLayout;
    private EditText mChannelEditText;

    private View mInnerVersionConfigLeayout;
    private EditText mInnerVersionEditText;

    private View mCustomHostLayout;
    private EditText mCustomHostEditText;

    private View mCheckTopicLayout;
    private RadioButton mDebugTopicRbt;
    private RadioButton mFormalTopicRbt;

    // BaseFragment START
    public DgConfigFragment() {
        // The presenter is attached in the constructor, so mPresenter is already set by the time
        // onViewCreated reads its fields.
        this.setPresenter(new DgConfigPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return "DG环境配置";
    }

    @Override
    protected String getFragmentScreenName() {
        return "DG环境配置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.activity_dgconfig, null);
        return view;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("DG环境配置");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because refreshCurrentConfig writes into the fields it assigns.
        // Checking radio buttons in refreshCurrentConfig also fires onCheckedChanged, which
        // initViews registered, so urlType is written again and the simulate section shows for
        // type 2.
        initViews();
        refreshCurrentConfig();
    }

    private void initViews() {
        mUrlTypeTv = (TextView) findViewById(R.id.current_urltype);
        mPhpBaseTv = (TextView) findViewById(R.id.current_php_base);
        // setFlags replaces the whole flag set with DITHER_FLAG alone, so any flags the paint had
        // before are cleared.
        mPhpBaseTv.getPaint().setFlags(Paint.DITHER_FLAG);
        mInfoTv = (TextView) findViewById(R.id.current_info);
        mMoreConfigTip = findViewById(R.id.more_config_tip);
        mResetConfigTv = findViewById(R.id.reset_commit);
        mCommitTv = findViewById(R.id.dg_commit);
        mCommitTv.setOnClickListener(this);
        mMoreConfigTip.setOnClickListener(this);
        mResetConfigTv.setOnClickListener(this);

        RadioGroup switchRg = (RadioGroup) findViewById(R.id.switch_group);
        mHuiduRbt = (RadioButton) findViewById(R.id.switch_huidu);
        mSimulateRbt = (RadioButton) findViewById(R.id.switch_simulate);
        mFormalRbt = (RadioButton) findViewById(R.id.switch_formal);
        switchRg.setOnCheckedChangeListener(this);

        // 仿真配置
        mSimulateConfigLayout = findViewById(R.id.simulate_confiture_layout);
        mSimulateEditText = (EditText) findViewById(R.id.simulate_configure_edit);
        // 渠道号
        mChannelConfigLayout = findViewById(R.id.channel_confiture);
        mChannelEditText = (EditText) findViewById(R.id.channnel_configure_edit);
        // 内部版本
        mInnerVersionConfigLeayout = findViewById(R.id.inner_version_config);
        mInnerVersionEditText = (EditText) findViewById(R.id.inner_version_edit);
        // 自定域名
        mCustomHostLayout = findViewById(R.id.custom_host);
        mCustomHostEditText = (EditText) findViewById(R.id.custom_host_edit);
        // 审核专题
        mCheckTopicLayout = findViewById(R.id.check_topic_layout);
        mDebugTopicRbt = (RadioButton) findViewById(R.id.check_topic_debug);
        mFormalTopicRbt = (RadioButton) findViewById(R.id.check_topic_fomal);
        RadioGroup topicRg = (RadioGroup) findViewById(R.id.check_topic_group);
        // Both radio groups share one onCheckedChanged, which tells them apart only by the checked
        // button id.
        topicRg.setOnCheckedChangeListener(this);
    }

    private void refreshCurrentConfig() {
        String phpBase = "";
        // A null or empty phpBase hides the label instead of showing a blank line.
        if (TextUtils.isEmpty(mPresenter.phpBase)) {
            mPhpBaseTv.setVisibility(View.GONE);
        } else {
            phpBase = mPresenter.phpBase;
            mPhpBaseTv.setText(phpBase);
        }
        String info = "渠道：" + mPresenter.channel + "，内部版本号：" + mPresenter.innerVersion;
        mInfoTv.setText(info);
        // The type name is looked up by urlType and extended only for type 2. For example, urlType
        // 2 with simulateChannel 7 shows the name followed by the channel label and 7.
        String urlType = mPresenter.urlTypeNames.get(mPresenter.urlType);
        // A urlType other than 1, 2 or 3 leaves every switch button unchecked and shows the
        // looked-up name as it is.
        switch (mPresenter.urlType) {
            case 1: // 灰度
                mHuiduRbt.setChecked(true);
                break;
            case 2: // 仿真
                mSimulateRbt.setChecked(true);
                urlType = urlType + "，通道号：" + mPresenter.simulateChannel;
                break;
            case 3: // 正式
                mFormalRbt.setChecked(true);
                break;
        }

        mUrlTypeTv.setText(urlType);

        // 审核专题配置
        switch (AppEnvironment.dgCheckTopicType) {
            case 1:
                mDebugTopicRbt.setChecked(true);
                break;
            case 3:
                mFormalTopicRbt.setChecked(true);
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.switch_huidu:
                mPresenter.urlType = 1;
                mSimulateConfigLayout.setVisibility(View.GONE);
                // The custom host input appears for types 1 and 2 only after the more-config tip
                // has been tapped away. Type 3 always hides it.
                if (mMoreConfigTip.getVisibility() == View.GONE) {
                    mCustomHostLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.switch_simulate:
                mPresenter.urlType = 2;
                mSimulateConfigLayout.setVisibility(View.VISIBLE);
                if (mMoreConfigTip.getVisibility() == View.GONE) {
                    mCustomHostLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.switch_formal:
                mPresenter.urlType = 3;
                mSimulateConfigLayout.setVisibility(View.GONE);
                mCustomHostLayout.setVisibility(View.GONE);
                break;
            case R.id.check_topic_debug:
                mPresenter.checkTopicType = 1;
                break;
            case R.id.check_topic_fomal:
                mPresenter.checkTopicType = 3;
                break;
        }

        // The analytics call runs for every checked id, including ids no case matches.
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == mCommitTv) {
            // saveConfig gets the raw text of all four inputs even when their sections are hidden,
            // so hidden inputs pass their current, possibly empty, contents.
            mPresenter.saveConfig(mSimulateEditText.getText().toString(),
                    mChannelEditText.getText().toString(),
                    mInnerVersionEditText.getText().toString(),
                    mCustomHostEditText.getText().toString());
            // For urlType 1 the account is cleared first, and finish waits for onComplete whatever
            // its success flag. Other types finish at once.
            if (mPresenter.urlType == 1) {
                Account.getInstance().clearAccount(true, new AccountClearListener() {
                    @Override
                    public void onComplete(boolean success, int msgId) {
                        finish();
                    }

                    @Override
                    public void onStart() {
                        APP.showToast("正在清理账号,完成后会自动重启");
                    }
                });
            } else {
                finish();
            }
        } else if (view == mResetConfigTv) {
            mPresenter.resetConfig();
            finish();
        } else if (view == mMoreConfigTip) {
            // Tapping the tip shows every advanced section and hides the tip. From then on
            // onCheckedChanged uses the hidden tip as its signal to show the custom host for types
            // 1 and 2.
            mMoreConfigTip.setVisibility(View.GONE);
            mChannelConfigLayout.setVisibility(View.VISIBLE);
            mInnerVersionConfigLeayout.setVisibility(View.VISIBLE);
            mCustomHostLayout.setVisibility(View.VISIBLE);
            mCheckTopicLayout.setVisibility(View.VISIBLE);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void finish() {
        // Commit and reset both end here, so each is followed by APP.onAppExit(false, true) after
        // the fragment finishes.
        super.finish();
        APP.onAppExit(false, true);
    }

}
