/*
 * Checks the welfare home-screen widget through Robolectric's ShadowAppWidgetManager. The manifest
 * must declare WelfareAppWidget as a provider with welfare_app_widget_info, and JSON passed to
 * WidgetBridgeWebViewHelper.Bridge.updateWelfareInfo must be drawn into the widget's views.
 * bubbleA fills the left slot and bubbleB the right; with no usable task, a default offer in the
 * centre shows instead. The signed-in test goes end to end: it starts the app so the hidden
 * welfare WebView loads the user's page, cuts the bridge call's argument out of that page and
 * passes it to the registered bridge object.
 */
package com.torbedor.widge.widget.WelfareWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.BackendServer;
import server.TestBackend;

/**
 * The welfare widget: the manifest offers it as a home-screen widget, and the coin tasks the
 * welfare page reports through its bridge (a signed-in user's own) are drawn into the widget on
 * the home screen.
 */
@RunWith(RobolectricTestRunner.class)
// A class loader of its own, so the test starts like a fresh process: whether the widget shows the
// tasks depends on the sign-in state the process started with, which earlier tests would leave behind.
@Config(instrumentedPackages = "com.torbedor.widge.widget.WelfareWidget")
public class WelfareAppWidgetTest {

    /**
     * Text of the TextView with this id under root; throws if the id is missing or the view is not
     * a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theWidgetShowsTheCoinTasksThePageReports() {
        Application app = RuntimeEnvironment.getApplication();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // Every receiver in this package that answers the widget update action, fetched with
        // meta-data so the provider xml can be compared.
        List<ResolveInfo> providers = app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
        boolean declared = false;
        for (ResolveInfo info : providers) {
            // The OR keeps declared true once any receiver matches both the class name and the
            // provider meta-data resource.
            declared |= WelfareAppWidget.class.getName().equals(info.activityInfo.name)
                    && info.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) == R.xml.welfare_app_widget_info;
        }
        assertTrue("declared as a widget provider in the manifest", declared);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget instance inflated from this layout; its id is used later to read back
        // the drawn view.
        int id = widgets.createWidget(WelfareAppWidget.class, R.layout.welfare_task_widget_layout);
        shadowOf(Looper.getMainLooper()).idle();

        // amount 100 with reward_type 0 shows as a bare number with its title. amount 2.5 with
        // reward_type 1 shows with a unit suffix, and because bubbleB has no title a default one
        // is used.
        new WidgetBridgeWebViewHelper.Bridge().updateWelfareInfo("{\"bubbleA\":{\"amount\":100,\"reward_type\":0,"
                + "\"title\":\"读书赚金币\"},\"bubbleB\":{\"amount\":2.5,\"reward_type\":1}}");
        shadowOf(Looper.getMainLooper()).idle();

        View view = widgets.getViewFor(id);
        // With two bubbles the centre offer is hidden and the side slots show.
        assertEquals(View.GONE, view.findViewById(R.id.wel_widget_pop_center).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.wel_widget_pop_left_rl).getVisibility());
        assertEquals("100", text(view, R.id.wel_widget_pop_left_tv_1));
        assertEquals("读书赚金币", text(view, R.id.wel_widget_pop_left_tv_2));
        assertEquals("2.5元", text(view, R.id.wel_widget_pop_right_tv_1));
        assertEquals("开宝箱", text(view, R.id.wel_widget_pop_right_tv_2));
    }

    @Test
    public void aSignedInUsersWidgetShowsTheUsersTasks() throws Exception {
        // The backend runs only for this test and is stopped in finally, even when an assertion
        // fails.
        TestBackend.startFresh();
        try {
            WelcomeActivityTest.launchAndAgree();
            LoginActivityTest.signIn("13700137000");
            // The user query parameter, which both the API call below and the welfare page URL
            // must carry.
            String user = "usr=" + Account.getInstance().getUserName();
            // the user has had the first listening step's coins: the page offers the next one
            new java.net.URL(URL.URL_BASE + "/api/gold/push?data=" + Uri.encode("[{\"\":\"501\"}]") + "&" + user).openStream().close();
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
            int id = widgets.createWidget(WelfareAppWidget.class, R.layout.welfare_task_widget_layout);
            // the next start brings the widget up to date through the hidden welfare page
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // Idling runs the start-up work that loads the hidden welfare page into the helper's
            // WebView.
            shadowOf(Looper.getMainLooper()).idle();

            // The helper keeps its WebView in the private static sWebView, read by reflection to
            // learn which URL was loaded.
            WebView page = ReflectionHelpers.getStaticField(WidgetBridgeWebViewHelper.class, "sWebView");
            String url = shadowOf(page).getLastLoadedUrl();
            // The URL must carry the signed-in user, so the backend serves that user's tasks.
            assertTrue(url, url.contains(user));
            String html;
            try (InputStream in = new java.net.URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Robolectric runs no page script: the page's call of the bridge is made here
            String call = "WelfareWidgetBridge.updateWelfareInfo(JSON.stringify(";
            assertTrue(html, html.contains(call));
            // Cuts out the text between the call prefix and the first "));</script>" after it,
            // which is the literal the page hands to JSON.stringify. Passing it on as is means it
            // must parse as JSON.
            String tasks = html.substring(html.indexOf(call) + call.length(), html.indexOf("));</script>", html.indexOf(call)));
            ((WidgetBridgeWebViewHelper.Bridge) shadowOf(page).getJavascriptInterface(WidgetBridgeWebViewHelper.BRIDGE_NAME)).updateWelfareInfo(tasks);
            shadowOf(Looper.getMainLooper()).idle();

            View view = widgets.getViewFor(id);
            // These values come from the backend's task data for this user, after the step
            // recorded above.
            assertEquals("10", text(view, R.id.wel_widget_pop_left_tv_1));
            assertEquals("阅读赚金币", text(view, R.id.wel_widget_pop_left_tv_2));
            assertEquals("20", text(view, R.id.wel_widget_pop_right_tv_1));
            assertEquals("听书赚金币", text(view, R.id.wel_widget_pop_right_tv_2));
        } finally {
            BackendServer.stop();
        }
    }

    @Test
    public void eachMixOfTasksHasItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WelfareAppWidget.class, R.layout.welfare_task_widget_layout);
        WidgetBridgeWebViewHelper.Bridge bridge = new WidgetBridgeWebViewHelper.Bridge();

        // An amount of 0 counts as no task: the centre offer shows and the right slot is hidden.
        bridge.updateWelfareInfo("{\"bubbleA\":{\"amount\":0}}");
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.wel_widget_pop_center).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.wel_widget_pop_right_rl).getVisibility());
        assertEquals("赚金币", text(view, R.id.wel_widget_pop_center_tv1));
        assertEquals("看听赚金币", text(view, R.id.wel_widget_pop_center_tv2));

        bridge.updateWelfareInfo("{\"bubbleA\":{\"amount\":30,\"reward_type\":1},"
                + "\"bubbleB\":{\"amount\":50,\"isCountDown\":true,\"title\":\"宝箱\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // reward_type 1 renders the amount as a decimal with the unit suffix, so 30 reads 30.0
        // with it. A bubble with isCountDown true shows the countdown text in place of its amount
        // and keeps its own title.
        assertEquals("30.0元", text(view, R.id.wel_widget_pop_left_tv_1));
        assertEquals("倒计时中", text(view, R.id.wel_widget_pop_right_tv_1));
        assertEquals("宝箱", text(view, R.id.wel_widget_pop_right_tv_2));

        // An unparsable payload must not throw out of the bridge; the empty object after it leaves
        // no tasks.
        bridge.updateWelfareInfo("not json");
        bridge.updateWelfareInfo("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no tasks left: the default offer", View.VISIBLE, view.findViewById(R.id.wel_widget_pop_center).getVisibility());
        assertEquals("赚金币", text(view, R.id.wel_widget_pop_center_tv1));
    }
}
