/*
 * Plain holder for one VIP privilege snapshot: status, expiry as a timestamp and as a date string,
 * and the half- and full-screen order page addresses. fromJson builds it from the server's vipInfo
 * object. PrivilegeStateHolder keeps one instance as its in-memory copy and compares it field by
 * field against new snapshots. The five-argument constructor lets PrivilegeManager build one from
 * loose values.
 */
package ad.control;

import org.json.JSONObject;

public class PrivilegeData {
    /**
     * 半屏购买页地址
     */
    public String mHalfScreenOrderUrl;
    /**
     * 全屏购买页地址
     */
    public String mFullScreenOrderUrl;

    /**
     * 是否开启增值会员特权，状态 [0-关闭 1-开启]
     */
    public int mStatus;
    /**
     * 权限到期时间(时间戳), 见{@link PrivilegeStateHolder#isPrivilegeValid()}
     */
    public long mPrivilegeExpireTime;

    /**
     * 权限到期时间, 年月日
     */
    public String mPrivilegeExpireDate;




    public PrivilegeData() {
    }
    /**
     * Returns null when the vipInfo object is absent, and PrivilegeStateHolder.onSuccess treats
     * that as no update; missing vipType or vipExpire keys become 0 through optInt and optLong, so
     * status reads as inactive and expiry as 0, and a missing expireDate becomes an empty string.
     */
    public static PrivilegeData fromJson(JSONObject vipJsonObject) {
        if (vipJsonObject == null) {
            return null;
        }
        PrivilegeData privilegeInfo = new PrivilegeData();
        privilegeInfo.setStatus(vipJsonObject.optInt("vipType"));
        privilegeInfo.setExpireTime(vipJsonObject.optLong("vipExpire"));
        privilegeInfo.setExpireDate(vipJsonObject.optString("expireDate"));
        // The full-screen address prefers the url key over fullScreen; with neither present it
        // stays empty, and PrivilegeStateHolder.getFullScreenUrl then falls back to the default
        // mine page.
        String fullScreenOrderUrl = "";
        if (vipJsonObject.has("url")) {
            fullScreenOrderUrl = vipJsonObject.optString("url");
        } else if (vipJsonObject.has("fullScreen")) {
            fullScreenOrderUrl = vipJsonObject.optString("fullScreen");
        }
        privilegeInfo.setFullScreenOrderUrl(fullScreenOrderUrl);
        // Same precedence for the half-screen address: halfScreenUrl wins over halfScreen, and an
        // empty result later maps to the default book page.
        String halfScreenOrderUrl = "";
        if (vipJsonObject.has("halfScreenUrl")) {
            halfScreenOrderUrl = vipJsonObject.optString("halfScreenUrl");
        } else if (vipJsonObject.has("halfScreen")) {
            halfScreenOrderUrl = vipJsonObject.optString("halfScreen");
        }
        privilegeInfo.setHalfScreenOrderUrl(halfScreenOrderUrl);
        return privilegeInfo;

    }
    public String getFullScreenOrderUrl() {
        return mFullScreenOrderUrl;
    }

    public String getHalfScreenOrderUrl() {
        return mHalfScreenOrderUrl;
    }

    public String getExpireDate() {
        return mPrivilegeExpireDate;
    }

    public long getExpireTime() {
        return mPrivilegeExpireTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setFullScreenOrderUrl(String fullScreenOrderUrl) {
        mFullScreenOrderUrl = fullScreenOrderUrl;
    }

    public void setHalfScreenOrderUrl(String halfScreenOrderUrl) {
        mHalfScreenOrderUrl = halfScreenOrderUrl;
    }

    public void setExpireDate(String expireDate) {
        mPrivilegeExpireDate = expireDate;
    }

    /**
     * The value is in seconds: PrivilegeStateHolder compares it with the current time divided by
     * 1000, and PrivilegeManager multiplies it by 1000 to get milliseconds.
     */
    public void setExpireTime(long vipExpire) {
        mPrivilegeExpireTime = vipExpire;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return "PrivilegeData{" +
                "mStatus=" + mStatus +
                ", mHalfScreenOrderUrl='" + mHalfScreenOrderUrl + '\'' +
                ", mFullScreenOrderUrl='" + mFullScreenOrderUrl + '\'' +
                ", mPrivilegeExpireTime=" + mPrivilegeExpireTime +
                ", mPrivilegeExpireDate='" + mPrivilegeExpireDate + '\'' +
                '}';
    }

    /**
     * Argument order here is status, half-screen URL, full-screen URL, while
     * PrivilegeManager.updatePrivilege takes the full-screen URL before the half-screen one, so
     * the two are swapped when passed through.
     */
    public PrivilegeData(int status, String halfScreenOrderUrl, String fullScreenOrderUrl, long privilegeExpireTime, String privilegeExpireDate) {
        mStatus = status;
        mHalfScreenOrderUrl = halfScreenOrderUrl;
        mFullScreenOrderUrl = fullScreenOrderUrl;
        mPrivilegeExpireTime = privilegeExpireTime;
        mPrivilegeExpireDate = privilegeExpireDate;
    }
}
