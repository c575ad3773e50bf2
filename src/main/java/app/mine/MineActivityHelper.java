/*
 * Tracks the mine page's activity entry in the temporary preference store: its version,
 * description and URL, plus a menu red-point flag. parseActivityData reads a LineItemList, picks
 * the items titled 活动, updates the stored values and sends message 910031 when the entry changes.
 * getActBundle turns the stored values into a bundle whose hasNew flag stays true while a
 * description is stored. resetActivity clears the description, which turns hasNew off.
 */
package app.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;

import app.promotion.ActivityUrls;
import app.promotion.LineItemList;

public class MineActivityHelper {
    public static final String actVersionKey="mineActVersion";
    public static final String actDescKey="mineActDesc";
    public static final String actUrlKey="mineActUrl";
    public static boolean actFlag=false;
    public static final String menuRedPointKey="sp_key_act_menu_red_point_config";

    public static void clearActDesc(){
        SPHelperTemp.getInstance().setString(actDescKey,"");
    }

    //重置活动小红点
    public static void resetActivity(){
        clearActDesc();
        // 910031: 活动信息变化的消息
        APP.sendMessage(910031,null);
    }

    public static Bundle getActBundle(){
        int actVersion=SPHelperTemp.getInstance().getInt(actVersionKey,-1);
        String actDesc=SPHelperTemp.getInstance().getString(actDescKey,"");
        String actUrl=SPHelperTemp.getInstance().getString(actUrlKey,"");
        // A stored version of -1 means no activity is known, so null is returned.
        if(actVersion==-1){
            return null;
        }
        Bundle bundle=new Bundle();
        bundle.putString("url",actUrl);
        bundle.putString("desc",actDesc);
        // The red point depends only on a non-empty description, not on the version.
        bundle.putBoolean("hasNew",!TextUtils.isEmpty(actDesc));
        return bundle;
    }

    public static String getActUrl(){
        String url=ActivityUrls.actBaseUrl+"&type=2";
        return URL.appendURLParamNoSign(url);
    }


    public static boolean hasMenuRedPoint(){
        return SPHelperTemp.getInstance().getBoolean(menuRedPointKey,false);
    }

    public static boolean isNewerActivity(LineItemData data){
        int version=SPHelperTemp.getInstance().getInt(actVersionKey,-1);
        // An item counts as newer when its version is 0, when nothing is stored, or when its
        // version is above the stored one. For example, with 3 stored, version 4 gives true, 3
        // gives false, and 0 always gives true.
        return data.focus.version==0||version==-1||(data.focus.version>version);
    }

    public static void notifyActChanged(){
        // 910031: 活动信息变化的消息
        APP.sendMessage(910031,null);
    }

    public static boolean parseActivityData(String json,boolean cache){
        try {
            LineItemList list=new LineItemList(json);
            if(list.items.size()!=0){
                for(int i=0;i<list.items.size();i++){
                    LineItemData tempData=list.items.get(i);
                    // Skips null items, items without focus data and any item whose title is not
                    // exactly 活动.
                    if(tempData==null||TextUtils.isEmpty(tempData.title)||!tempData.title.equals("活动")||tempData.focus==null){
                        continue;
                    }
                    // A newer activity replaces the description, even with an empty one, and
                    // always notifies.
                    if(isNewerActivity(tempData)){            //更新
                        if(!TextUtils.isEmpty(tempData.focus.desc)){
                            SPHelperTemp.getInstance().setString(actDescKey,tempData.focus.desc);
                        }else{
                            SPHelperTemp.getInstance().setString(actDescKey,"");
                        }
                        notifyActChanged();
                    }else{
                        // For a known version the description is refreshed only if one is still
                        // stored and the item has one, so a description cleared by resetActivity
                        // stays cleared.
                        if(!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(actDescKey,""))&&!TextUtils.isEmpty(tempData.focus.desc)){
                            SPHelperTemp.getInstance().setString(actDescKey,tempData.focus.desc);
                        }
                    }
                    // The version is stored for every matching item, newer or not, so with several
                    // matches the last one's version stays. The URL is stored only when the item
                    // has one, otherwise the previous URL is kept.
                    SPHelperTemp.getInstance().setInt(actVersionKey,tempData.focus.version);
                    if(!TextUtils.isEmpty(tempData.url)){
                        SPHelperTemp.getInstance().setString(actUrlKey,tempData.url);
                    }
                }
            }else{
                // An empty list clears version, URL and description and notifies, so getActBundle
                // then returns null.
                SPHelperTemp.getInstance().setInt(actVersionKey,-1);
                SPHelperTemp.getInstance().setString(actUrlKey,"");
                SPHelperTemp.getInstance().setString(actDescKey,"");
                notifyActChanged();
            }
            return true;
        } catch (JSONCodeException e) {
            e.printStackTrace();
            if(!cache){
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The body is empty, so calling it does nothing and never notifies the listener.
     */
    public static void requestActivityData(PluginRely.IPluginHttpListener listener,Object... params){
    }
}
