/*
 * Loads the mine tab data. fetch first replays the cached response from disk, then posts the user
 * name and extra parameters to the mytab address, and this object, as the HTTP listener, parses
 * the reply. Each successful parse goes to MineDataCallback.onData, and live responses are saved
 * back to the cache file on a new thread. The fetching flag drops overlapping fetches and is
 * cleared by the error and string events.
 */
package app.mine;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

import app.login.PreferenceStore;
import app.mineinfo.MineResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MineDataFetcher implements HttpEventListener {
    public interface MineDataCallback{
        void onData(MineResponse data);
        void onError(Exception e);
    }
    public static final String logTag="MineDataFetcher";
    public boolean fetching;
    /**
     * Static lock shared by all instances; only the cache writes take it, so two writers never
     * write the file at once, while loadCache reads without it.
     */
    public static Object fetchLock=new Object();
    public MineDataCallback callback;
    public HttpChannel channel;
    public MineDataFetcher(MineDataCallback callback){
        this.callback=callback;
    }

    public static Object getFetchLock(){
        return fetchLock;
    }

    private String getCachePath(){
        // Named after the hash of the converted, unsigned mytab URL, so every instance reads and
        // writes the same file.
        return PATH.getCacheDir()+ URL.toConversion(URL.appendURLParamNoSign(MineUrls.mytabUrl)).hashCode();
    }

    private boolean parseResponse(String json,boolean cache){
        LOG.D(logTag,"parseResponse json "+" "+json);
        try {
            MineResponse data=new MineResponse(json);
            // Data is delivered before the cache write, and cached replays, with cache true, never
            // reach onError or rewrite the file.
            callback.onData(data);
            if(!cache){
                saveCacheAsync(getCachePath(),json);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            if(!cache){
                callback.onError(e);
            }
        } catch (JSONCodeException e) {
            e.printStackTrace();
            if(!cache){
                callback.onError(e);
            }
        }
        return false;
    }

    private void saveCacheAsync(String path,String json){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (getFetchLock()){
                    FILE.createDirWithFile(path);
                    FILE.writeFile(json.getBytes(),path);
                }
            }
        }).start();
    }

    public void loadCache(){
        String json=FILE.read(getCachePath());
        // An empty read result is skipped quietly.
        if(!TextUtils.isEmpty(json)){
            parseResponse(json,true);
        }
    }

    public void fetch(){
        // A fetch already in progress makes this call return at once; the callback hears only from
        // the earlier request.
        if(fetching){
            return;
        }
        fetching=true;
        String unEncodeParams;
        Map<String,String> map=new HashMap<>();
        String userName=Account.getInstance().getUserName();
        map.put("usr",userName);
        // The map holds usr plus whatever addParams adds; it then becomes a URL-encoded body sent
        // as UTF-8 bytes.
        PreferenceStore.addParams(map);
        unEncodeParams=Util.getUrledParamStr(map);
        channel=new HttpChannel();
        channel.setEventListener(this);
        try {
            // Cached data reaches onData on the calling thread before the network post, so callers
            // can see onData twice, once with stale data and once with fresh data.
            loadCache();
            channel.postBytes(URL.appendURLParamNoSign(MineUrls.mytabUrl),unEncodeParams.getBytes("UTF-8"));
            LOG.D(logTag,"fetch param:"+unEncodeParams);
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding fails the flag is reset so a later fetch can retry; the cache has
            // already been replayed by then.
            fetching=false;
            e.printStackTrace();
            callback.onError(e);
        }
    }

    @Override
    public void onHttpEvent(HttpEvent event, int eventType, Object param) {
        // 0: 请求失败，5: 收到数据
        switch (eventType){
            // Any network error is passed on as a NetworkErrorException without detail.
            case com.torbedor.net.HttpEvent.EVENT_ERROR:
                fetching=false;
                callback.onError(new NetworkErrorException());
                break;
            case com.torbedor.net.HttpEvent.EVENT_STRING:
                fetching=false;
                String json=(String) param;
                // Live responses are parsed with cache false, so failures reach onError and a
                // successful parse rewrites the cache.
                parseResponse(json,false);
                break;
        }
    }
}
