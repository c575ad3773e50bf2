/*
 * Queries the Huawei app market's content provider for this package's install attribution, parses
 * the tracking JSON it returns and sends one analytics event describing where the install came
 * from. report is the entry point: it runs only for channels found in the hw_shangdian_channel
 * string, fills the static fields through queryAttribution, then builds the event from them.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class HwMarketTracker {

    private static final String TAG = "HwTrack";
    private static final String marketUri = "content://com.huawei.appmarket.commondata/item/5";

    /**
     * Guards queryAttribution so the provider is read at most once per process; later report calls
     * reuse the cached fields.
     */
    private static boolean queried;
    private static String clickTime, installFinishTime, startDownloadTime, trackId, trackChannel, callback, taskId,
            subTaskId, rtaId;
    private static final int clickTimeColumn = 1;
    private static final int installFinishColumn = 2;
    private static final int startDownloadColumn = 3;
    private static final int trackIdColumn = 4;

    private static void queryAttribution() {
        if (queried) {
            return;
        }
        // Set before querying, so a failed or empty query is not retried.
        queried = true;
        Context context = APP.getAppContext();
        Uri uri = Uri.parse(marketUri);
        String packageName = context.getPackageName();
        
        LOG.I(TAG, "通过华为应用市场查询归因信息，当前App包名为：" + packageName + "，渠道号：" + Device.channelId);
        Cursor cursor = null;
        try {
            // The package name is passed as the only selection argument, with no selection clause.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{packageName}, null);
            if (null != cursor) {
                cursor.moveToFirst();
                // More than four columns are needed because column index 4 is the highest one
                // read.
                if (cursor.getColumnCount() > 4) {
                    clickTime = cursor.getString(clickTimeColumn);
                    LOG.I(TAG, "当前APP在广告位点击安装按钮的时间（秒）" + clickTime);
                    installFinishTime = cursor.getString(installFinishColumn);
                    LOG.I(TAG, "当前APP安装完成的时间（秒）" + installFinishTime);
                    startDownloadTime = cursor.getString(startDownloadColumn);
                    LOG.I(TAG, "当前APP开始下载的时间（秒）" + startDownloadTime);
                    trackId = cursor.getString(trackIdColumn);
                    LOG.I(TAG, "当前APP付费推广的归因信息：" + trackId);
                } else {
                    LOG.D(TAG, "查询失败，原因是该设备的应用市场不支持该项查询");
                }
            } else {
                LOG.D(TAG, "查询失败，华为应用市场返回cursor==null，这里一般会是自然量");
            }

        } catch (Exception e) {
            LOG.E(TAG, "华为应用市场归因查询异常", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!TextUtils.isEmpty(trackId)) {
            try {
                // trackId holds a JSON object; optString yields an empty string for any missing
                // key, so absent fields are stored as "" rather than null.
                JSONObject trackBean = new JSONObject(trackId);
                trackChannel = trackBean.optString("channel");
                LOG.I(TAG, "归因信息解析，渠道：" + trackChannel);
                callback = trackBean.optString("callback");
                LOG.I(TAG, "归因信息解析，回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）："
                        + callback);
                taskId = trackBean.optString("taskid");
                LOG.I(TAG, "归因信息解析，任务ID：" + taskId);
                subTaskId = trackBean.optString("subTaskId");
                LOG.I(TAG, "归因信息解析，子任务ID：" + subTaskId);
                rtaId = trackBean.optString("RTAID");
                LOG.I(TAG, "归因信息解析，RTAID：" + rtaId);
            } catch (Exception e) {
                LOG.E(TAG, "华为应用市场归因解析异常", e);
            }
        } else {
            LOG.D(TAG, "归因信息为空，这里包含一定的低版本应用市场推广量，但如果存在下载时间等，却没有归因信息，一般是从第三方跳转到应用市场下载的自然量");
        }
    }

    public static void report() {
        // Uses String.contains on the configured channel string, so channelId passes if it appears
        // anywhere inside it.
        if (!APP.getString(R.string.hw_shangdian_channel).contains(Device.channelId)) {
            LOG.I(TAG,"非华为渠道，不通过华为应用市场查询归因信息，华为渠道："+APP.getString(R.string.hw_shangdian_channel)+"，当前渠道："+Device.channelId);
            return;
        }
        queryAttribution();
        try {
            JSONObject customEventBuilder = new JSONObject();
            // org.json drops a key whose value is null, so fields the query never set are left out
            // of the event.
            customEventBuilder.put("click_time", clickTime);
            customEventBuilder.put("install_finish_time", installFinishTime);
            customEventBuilder.put("start_download_time", startDownloadTime);
            customEventBuilder.put("track_id", trackId);
            customEventBuilder.put("track_channel",trackChannel);

            // Example: no trackId and no download time gives "threeJump"; no trackId but a
            // download time gives "nature"; any trackId gives "toufang".
            if (TextUtils.isEmpty(trackId)) {
                //无归因信息，判断是否下载过，下载过则为自然量
                if (TextUtils.isEmpty(startDownloadTime)) {
                    customEventBuilder.put("track_from","threeJump");
                } else {
                    customEventBuilder.put("track_from","nature");
                }
            } else {
                customEventBuilder.put("track_from","toufang");
            }
            SensorsDataHelper.trackEvent2("HwMarketTrack", customEventBuilder);
        } catch (Exception e) {
            // Any failure while building or sending the event is silently dropped.
            return;
        }
    }
}
