/*
 * Receives SmAntiFraud server-id results for one BoxIdLoader run and records them in
 * BoxIdManager's shared static state, then asks BoxIdManager to upload the id. On error it falls
 * back to the locally available device id, marked as not coming from the server. On success it
 * stores the id and counts the load as finished, except when the callback fires on the loader's
 * own thread before create() has returned.
 */
package app.boxid;

import android.text.TextUtils;

import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.tools.LOG;

import box.BoxIdentifier;

class BoxIdCallback implements SmAntiFraud.IServerSmidCallback {

    final BoxIdLoader loader;

    BoxIdCallback(BoxIdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(int code) {
        LOG.I("shumei_SMInitManager", "onIdError: " + code);
        BoxIdManager.loading = false;

        // boxInfo is set only when nothing is cached yet, so an earlier server-backed id is never
        // replaced by this fallback; its fromServer false means a successful upload of it does not
        // set uploaded.
        String boxData = SmAntiFraud.getDeviceId();
        if (BoxIdManager.boxInfo == null && !TextUtils.isEmpty(boxData)) {
            BoxIdManager.boxInfo = new BoxIdManager.BoxIdInfo(boxData, false);
        }
        BoxIdManager.reportDevEvent("请求数美失败", "onError:" + code);

        BoxIdManager.reportLoadFailure("获取数美ID失败", "onError:" + code);
        BoxIdManager.reportBoxId("请求数美失败");
    }

    @Override
    public void onSuccess(String boxData) {
        LOG.I("shumei_SMInitManager", "onIdSuccess: " + boxData + ", time:" + BoxIdManager.callbackCount.incrementAndGet());

        if (TextUtils.isEmpty(boxData)) {
            LOG.I("shumei_SMInitManager", "onIdSuccess: 请求数美失败: boxId为空");
            BoxIdManager.reportDevEvent("请求数美失败", "boxId为空:" + boxData);
            BoxIdManager.reportLoadFailure("获取数美ID失败", "boxId为空");
            return;
        }

        // lastBoxId only takes values that pass the format check, while boxInfo below stores any
        // non-empty value.
        if (BoxIdentifier.instance.isBoxIdFormat(boxData)) {
            BoxIdManager.lastBoxId = boxData;
        }
        BoxIdManager.boxInfo = new BoxIdManager.BoxIdInfo(boxData, true);

        //create() 尚未返回时在同一线程触发的回调，不标记成功
        if (!loader.started && loader.loadThread == Thread.currentThread()) {
            return;
        }

        BoxIdManager.loadSuccess = true;
        BoxIdManager.loading = false;
        LOG.I("shumei_SMInitManager", "onIdSuccess: 请求数美成功");
        BoxIdManager.reportDevEvent("请求数美成功", "time:" + BoxIdManager.callbackCount.get());

        BoxIdManager.reportBoxId("请求数美成功");
    }
}
