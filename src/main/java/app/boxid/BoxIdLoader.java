/*
 * Performs one SmAntiFraud initialisation while holding BoxIdManager.LOAD_LOCK, skipping it if an
 * id was already obtained or a load is in progress. It builds the SDK options, registers a
 * BoxIdCallback bound to itself, records the running thread and then calls create(). The
 * loadThread and started fields are what the callback reads to tell a result delivered
 * synchronously inside create() from one that arrives after create() has returned.
 */
package app.boxid;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.tools.LOG;

import java.util.HashSet;
import java.util.Set;

class BoxIdLoader implements Runnable {
    final Context context;

    /**
     * Set just before create() and compared by BoxIdCallback with the thread a result arrives on.
     */
    Thread loadThread;
    /**
     * Becomes true only once create() has returned without throwing.
     */
    boolean started;

    BoxIdLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Holding LOAD_LOCK makes reading loadSuccess and loading and then setting loading a
        // single step, so two loaders running at once cannot both get past these checks.
        synchronized (BoxIdManager.LOAD_LOCK) {
            if (BoxIdManager.loadSuccess) {
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable cancel: loadBoxSuccess");
                return;
            }
            if (BoxIdManager.loading) {
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable cancel: isLoadingBoxId");
                return;
            }

            // Cleared again only by BoxIdCallback, in onError or in an onSuccess that counts as
            // final.
            BoxIdManager.loading = true;
            try {
                SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                // 组织标识 (SaaSID)
                option.setOrganization("YOUR_ORGANIZATION");
                // 应用标识 (注册账号)
                option.setAppId("YOUR_APP_ID");
                //公钥 - 使用数美提供的公钥
                option.setPublicKey("MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv");

                //需要短ID
                option.usingShortBoxData(true);
                //关闭3个字段的采集
                Set<String> notCollect = new HashSet<>();
                notCollect.add("bssid");
                notCollect.add("ssid");
                notCollect.add("wifiip");
                option.setNotCollect(notCollect);

                //注册服务器id回调
                SmAntiFraud.registerServerIdCallback(new BoxIdCallback(this));
                // Recorded before create() so a synchronous callback on this thread can be
                // recognised while started is still false.
                loadThread = Thread.currentThread();
                BoxIdManager.reportDevEvent("开始请求数美", "");

                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable: create");
                SmAntiFraud.create(context, option);
                started = true;
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }
}
