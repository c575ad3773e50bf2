/*
 * Sends behavior events to the realtime upload endpoint in one of two modes: a single event object
 * that becomes a one-element JSON array sent as request params, or a ready-made string that is
 * form-encoded, gzip-compressed and sent as the request body. run() checks for a network, builds
 * the user_name, compress_type and data params, passes them to AccountParamUtil.signParams and
 * posts them. It then reads the "code" field of the reply. Outcomes go to onUploadSuccess or
 * onUploadFailed, which consult the config's upload listener. In JSON mode, a failure that the
 * listener does not claim hands the event back to BEvent.postUcEvent.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountParamUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUploadTask implements Runnable {

        public static final int MODE_JSON = 1;
        public static final int MODE_RAW = 2;

        private EventConfig config;
        private KafkaEventRequest event;
        private String data;
        /**
         * Set by the constructor and chooses which source run() reads: event in MODE_JSON, data in
         * MODE_RAW; the other source stays null.
         */
        public int mode = MODE_JSON;


        /**
         * A reply carrying this code still counts as a success, so the listener is told the data
         * need not be resent.
         */
        public static final int RESULT_CODE_ALREADY_SAVED = 34102;

        public EventUploadTask(KafkaEventRequest eventRequest, EventConfig config) {
            this.config = config;
            this.event = eventRequest;
            mode = MODE_JSON;
        }

        public EventUploadTask(String data, EventConfig config) {
            this.config = config;
            this.data = data;
            mode = MODE_RAW;
        }

        /**
         * A null object gives "[]" rather than "[null]".
         */
        private String toJsonArray(JSONObject obj) {
            JSONArray array = new JSONArray();
            if (obj != null) {
                array.put(obj);
            }
            return array.toString();
        }

        /**
         * Builds "key=value" pairs joined by "&", each part URL-encoded, then returns the bytes in
         * the same charset; for example {"a":"b c","d":"e"} becomes "a=b+c&d=e".
         */
        private byte[] encodeForm(Map<String, String> params, String charset) throws UnsupportedEncodingException {
            StringBuilder encodedParams = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append("&");
                }
                encodedParams.append(URLEncoder.encode(param.getKey(), charset));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(param.getValue(), charset));
            }
            byte[] entityBytes = encodedParams.toString().getBytes(charset);
            return entityBytes;
        }

        /**
         * A listener whose onFail returns true has taken over the failure. Otherwise JSON mode
         * re-posts the event through BEvent, and RAW mode drops it.
         */
        protected void onUploadFailed() {
            if (config == null || config.getUploadListener() == null || !config.getUploadListener().onFail()) {
                if (mode == MODE_JSON) { 
                    BEvent.postUcEvent(event);
                } 
            }
        }

        /**
         * Only RAW mode tells the listener; in JSON mode a success is just logged.
         */
        protected void onUploadSuccess() {
            if (config != null && config.getUploadListener() != null && mode == MODE_RAW) {
                config.getUploadListener().onSuccess();
            }
        }

        @Override
        public void run() {
            try {
                if (Device.getNetworkType() != Device.NET_NONE) {
                    NetRequest request = new NetRequest(1);
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("user_name", Account.getInstance().getUserName());
                    params.put("compress_type", "gzip");
                    // This local shadows the data field; in JSON mode the event JSON is built
                    // fresh on every run.
                    String data = mode != MODE_RAW  ? toJsonArray(event.buildEventJson()) : this.data;
                    params.put("data", data);
                    // Called only after every param is in the map, so whatever it reads or adds
                    // sees the final data value.
                    AccountParamUtil.signParams(params);

                    if (mode != MODE_RAW) {
                        request.addParams(params);
                    } else {
                        request.setGzipEnabled(true);
                        // RAW mode compresses the whole UTF-8 form body, not just the data value.
                        byte[] body = GzipUtil.compress(encodeForm(params, "UTF-8"));
                        request.setBody(body);
                    }
                    NetResponse response = request.post(URL.URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER);

                    // A null reply or a non-200 status takes the failure path. A 200 reply whose
                    // code is neither 0 nor RESULT_CODE_ALREADY_SAVED calls neither callback.
                    if (response != null && response.statusCode == 200) {
                        String replaceEntity = response.body;
                        // A missing "code" gives -1 and counts as a rejection. A body that is not
                        // JSON throws and ends in the catch below.
                        int code = new JSONObject(replaceEntity).optInt("code", -1);
                        if (code == 0) {
                            LOG.D("UserCenter", "post realTime event success ");
                            onUploadSuccess();
                        } else {
                            LOG.E("UserCenter", "post realTime event fail because of return code is not zero");
                            if (code == RESULT_CODE_ALREADY_SAVED) {
                                onUploadSuccess();
                            }
                        }
                    } else {
                        onUploadFailed();
                        LOG.E("UserCenter", "post realTime event fail because of http response code  is not 200");
                    }
                } else {
                    // With no network, nothing is sent and the failure path runs at once.
                    onUploadFailed();
                    LOG.E("UserCenter", "post realTime event fail because of no network");
                }

            } catch (Exception e) {
                // Any exception, including a JSON parse error, is only logged; neither callback
                // runs.
                LOG.E("UserCenter", "Exception " + e);
            }
        }

    }
