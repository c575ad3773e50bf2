/*
 * Shows a read-only diagnostic page as a vertical list of text blocks: OAID certificate details,
 * package and version values, TTS plugin state, then plugin manifests added through
 * addManifestItem. Each block is a padded TextView followed by a thin divider. Long-pressing any
 * block copies its text to the clipboard, with a short vibration and a toast. Dimensions are
 * computed in onCreate and the container is found in onViewCreated, so items can be added only
 * after both have run.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgViewPresenter;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class DgViewFragment extends BaseFragment<DgViewPresenter> implements View.OnLongClickListener {

    private LinearLayout contentLayout;
    /**
     * Pixel sizes set by initDimens: 5dp block padding and a 0.5dp divider height. Both stay 0
     * until onCreate runs.
     */
    int padding;
    int dividerHeight;

    //BaseFragment Start
    public DgViewFragment() {
        this.setPresenter(new DgViewPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return "PluginInfo";
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.plugin_info);
    }

    //BaseFragment End

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dimensions need getActivity(), so they are computed here after attach rather than in
        // the constructor.
        initDimens();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dg_view, null);
        return view;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("PluginInfo");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = (LinearLayout) findViewById(R.id.dg_view_content_layout);

        // 显示OAID证书信息
        String pemContent = OAIDHelper.loadPemFromOAIDFile();
        // The certificate text is always added first, so it sits at the top of the list.
        String pemInfo = parseOaidCertificate(pemContent);
        addTextItem(pemInfo);

        // 显示包名和各种版本信息
        String appInfo = buildAppInfo();
        addTextItem(appInfo);

        // 显示 TTS 插件信息
        String ttsPluginInfo = buildTtsPluginInfo();
        addTextItem(ttsPluginInfo);

        // 显示插件信息
        mPresenter.loadPluginManifests();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 构建 APP 基本信息显示用字符串
     */
    private String buildAppInfo() {
        // Every value is a fixed literal except the inner version and channel, which are read from
        // Device each time this runs.
        StringBuffer buffer = new StringBuffer();
        buffer.append("应用包名: ").append("com.vellelor.iReader.dj.speed").append("\n");
        buffer.append("内部版本号: ").append(Device.APP_UPDATE_VERSION).append("\n");
        buffer.append("versionName: ").append("5.5.0.2").append("\n");
        buffer.append("versionCode: ").append(25152256).append("\n");
        buffer.append("渠道号：").append(Device.channelId).append("\n");
        buffer.append("神策project：").append("DeJian_Speed").append("\n");
        buffer.append("IS_PROMOTE: ").append(false).append("\n");
        buffer.append("GIT_HASH: ").append("2b08eab");
        return buffer.toString();
    }

    /**
     * 构建 TTS 插件信息显示用字符串
     */
    private String buildTtsPluginInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("TTS插件信息：");
        AbsPlugin absPlugin = PluginFactory.createPlugin("plugin_tts");
        // A missing plugin, or one reporting not installed, shows a fixed message. Otherwise the
        // float stored under tts_plug_version is appended, defaulting to 0 (printed "0.0"); a
        // stored 2.5 gives the label followed by 2.5.
        if (absPlugin == null || !absPlugin.isInstall(0, false)) {
            builder.append("插件未安装");
        } else {
            float version = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0);
            builder.append(version);
        }

        return builder.toString();
    }

    public void addTextItem(String text) {
        // Null or empty text adds nothing, not even a divider.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        TextView textView = new TextView(getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setOnLongClickListener(this);
        contentLayout.addView(textView);

        View lineView = new View(getActivity());
        lineView.setBackgroundResource(R.drawable.drawable_common_divide_line);
        contentLayout.addView(lineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    /**
     * Same layout as addTextItem but without the empty check; the manifest's toString supplies the
     * text.
     */
    public void addManifestItem(Plug_Manifest item) {
        TextView textView = new TextView(getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(item.toString());
        textView.setOnLongClickListener(this);
        contentLayout.addView(textView);

        View lineView = new View(getActivity());
        lineView.setBackgroundResource(R.drawable.drawable_common_divide_line);
        contentLayout.addView(lineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }


    @Override
    public boolean onLongClick(View v) {
        // Only the TextViews built above register this listener, so the cast holds. Returning true
        // consumes the long press.
        String text = ((TextView) v).getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        ((Vibrator) APP.getAppContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
        APP.showToast("文本已复制到粘贴板");
        return true;
    }

    private void initDimens() {
        padding = Util.dipToPixel(getActivity(), 5);
        // dipToPixel scales by density, so on a 2x screen the padding is 10px and the divider 1px.
        dividerHeight = Util.dipToPixel(getActivity(), 0.5f);
    }


    public String parseOaidCertificate(String pem) {
        // 创建一个 CertificateFactory 实例，用于解析证书
        ByteArrayInputStream in = new ByteArrayInputStream(pem.getBytes());
        X509Certificate cert = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certFactory.generateCertificate(in);
        } catch (CertificateException e) {
            // A parse failure returns one marker line in place of the whole certificate block.
            return "[OAID证书信息 Cert Format Error]";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();

        sb.append("OAID证书信息: \n");

        // 打印证书主题信息
        sb.append("SubjectName: ").append(cert.getSubjectX500Principal().getName()).append("\n");

        // 打印证书有效期
        sb.append("Not Before: ").append(sdf.format(cert.getNotBefore())).append("\n");
        sb.append("Not After: ").append(sdf.format(cert.getNotAfter())).append("\n");

        // 检查证书是否在有效期内
        try {
            // checkValidity compares against the current time. An expired or not-yet-valid
            // certificate ends the text with a status tag instead of the valid marker; a Not After
            // earlier than now gives [Expired].
            cert.checkValidity();
        } catch (CertificateExpiredException e) {
            sb.append("[Expired]");
            return sb.toString();
        } catch (CertificateNotYetValidException e) {
            sb.append("[NotYetValid]");
            return sb.toString();
        }

        sb.append("[Valid] 有效");

        return sb.toString();
    }
}
