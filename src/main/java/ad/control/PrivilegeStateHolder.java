/*
 * Keeps the current server VIP privilege in memory, mirrored in preferences, and answers whether
 * it is in force. The constructor loads every field from PrivilegeSp, decrypting the expiry
 * timestamp with a key derived from the constant passphrase. updatePrivilege writes back only the
 * fields that differ and broadcasts when any did. fetchPrivilege starts a PrivilegeFetcher with
 * this object as its callback, so a successful fetch ends in updatePrivilege on the main thread.
 */
package ad.control;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import util.CipherUtils;
import util.StringUtils;

public class PrivilegeStateHolder implements TtsCallback<PrivilegeData>{
    public PrivilegeData privilegeData;
    public PrivilegeFetcher fetcher;
    /**
     * Derived lazily from PrivilegeConstants.cipherKey on first use and reused afterwards.
     */
    public String cipherKey;

    public PrivilegeStateHolder() {
        loadFromStorage();

    }
    /**
     * Current time in milliseconds from the server-or-phone clock utility; each call also logs it
     * at debug level.
     */
    private long getLocalTime() {
        LOG.D("jdoe_timeStamp", "getServerTimeOrPhoneTime时间戳：  " + Util.getServerTimeOrPhoneTime());
        return Util.getServerTimeOrPhoneTime();
    }

    private String getCipherKey() {
        if (TextUtils.isEmpty(cipherKey)) {
            cipherKey = CipherUtils.deriveKey(PrivilegeConstants.cipherKey);
        }
        return cipherKey;
    }

    /**
     * Returns -1 when nothing is stored, when decryption yields an empty string, or when
     * decryption or parsing throws; exceptions are recorded under PRIVILEGE_CRASH. With -1,
     * isExpired always returns false.
     */
    private long readExpireTimeStamp() {
        final String encryptedTime = PrivilegeSp.getExpireTimeStamp();

        if (!StringUtils.isEmpty(encryptedTime)) {
            try {
                final String decryptedTime = CipherUtils.decrypt(encryptedTime, getCipherKey());
                if (!StringUtils.isEmpty(decryptedTime)) {
                    return Long.parseLong(decryptedTime);
                }
            } catch (Exception e) {
                CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
                e.printStackTrace();
            }
        }
        return -1;
    }
    /**
     * Always builds a fresh object, so privilegeData is non-null once this returns.
     */
    private void loadFromStorage() {
        privilegeData = new PrivilegeData();
        privilegeData.setFullScreenOrderUrl(PrivilegeSp.getFullScreenOrderUrl());
        privilegeData.setHalfScreenOrderUrl(PrivilegeSp.getHalfScreenOrderUrl());
        privilegeData.setStatus(PrivilegeSp.getStatus());
        privilegeData.setExpireTime(readExpireTimeStamp());
        privilegeData.setExpireDate(PrivilegeSp.getExpireTimeDate());
    }
    /**
     * Returns true while the privilege is still running: the clock must be positive, and the
     * stored expiry in seconds must be later than the current time in seconds. For example, expiry
     * 1000 with a clock of 999500 ms gives 999 s, so true; a stored -1 or 0 gives false.
     */
    private boolean isExpired() {
        return getLocalTime() > 0 && getExpireTime() > (getLocalTime() / 1000);
    }

    /**
     * The timestamp is encrypted as its decimal string; on failure the old stored value stays and
     * the error is recorded.
     */
    private void saveExpireTime(long time) {
        try {
            PrivilegeSp.setExpireTimeStamp(CipherUtils.encrypt(String.valueOf(time), getCipherKey()));
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }
    /**
     * Preferences are reset first, so loadFromStorage rebuilds the in-memory copy from the cleared
     * values: empty URLs and date, inactive status, and expiry -1 because an empty stamp is not
     * decrypted.
     */
    public void clearPrivilege() {
        PrivilegeSp.setExpireTimeDate("");
        PrivilegeSp.setExpireTimeStamp("");
        PrivilegeSp.setHalfScreenOrderUrl("");
        PrivilegeSp.setFullScreenOrderUrl("");
        PrivilegeSp.setStatus(PrivilegeConstants.statusInactive);
        privilegeData = null;
        loadFromStorage();
    }
    /**
     * 获取非书籍的普通页面，如侧边栏页面，会员中心，跳转的会员购买的地址
     *
     * @return payPageNotDetailUrl
     */
    public String getFullScreenUrl() {
        // An empty stored address falls back to the default mine-page free VIP URL, so callers
        // never get an empty or null string.
        String fullUrl = "";
        if (privilegeData != null) {
            fullUrl = privilegeData.getFullScreenOrderUrl();
        } else {
            fullUrl = PrivilegeSp.getFullScreenOrderUrl();
        }
        if (TextUtils.isEmpty(fullUrl)) {
            // 地址为空时返回一个默认的跳转地址
            return PrivilegeConstants.freeVipMineUrl;
        }
        return fullUrl;
    }

    /**
     * 获取书籍详情页面的购买的地址
     *
     * @return payPageDetailUrl
     */
    public String getHalfScreenUrl() {
        String halfUrl = "";
        if (privilegeData != null) {
            halfUrl = privilegeData.getHalfScreenOrderUrl();
        } else {
            halfUrl = PrivilegeSp.getHalfScreenOrderUrl();
        }
        if (TextUtils.isEmpty(halfUrl)) {
            // 地址为空时返回一个默认的跳转地址
            return PrivilegeConstants.freeVipBookUrl;
        }
        return halfUrl;
    }

    public String getExpireDate() {
        return privilegeData != null ? privilegeData.getExpireDate() : PrivilegeSp.getExpireTimeDate();
    }

    public long getExpireTime() {
        return privilegeData != null ?
                privilegeData.getExpireTime() : readExpireTimeStamp();
    }

    private boolean isStatusActive(int status) {
        return status == PrivilegeConstants.statusActive;
    }
    
    public boolean isPrivilegeValid() {
        // Valid only with status 1 and an expiry later than now; neither condition is enough
        // alone.
        int status = privilegeData != null ? privilegeData.getStatus() : PrivilegeSp.getStatus();
        return isStatusActive(status)
                &&isExpired();
    }

    /**
     * A null result from a parse failure or a missing vipInfo is ignored, and onFailed does
     * nothing, so the stored privilege survives any failed fetch.
     */
    @Override
    public void onSuccess(PrivilegeData privilegeInfo) {
        if (privilegeInfo != null) {
            updatePrivilege(privilegeInfo);
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {

    }
    /**
     * 向服务器发出请求，获取用户VIP权限信息
     */
    public void fetchPrivilege() {
        // One fetcher is reused, so its fetching flag stops overlapping requests from this holder.
        if (fetcher == null) {
            fetcher = new PrivilegeFetcher(this);
        }
        fetcher.fetch();
    }

    /**
     * 发送 VIP 特权变化通知
     */
    public void sendPrivilegeBroadcast() {
        Intent intent = new Intent();
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // for the same action receive it.
        intent.setAction("com.torbedor.iReader.dj.privilegeBroadCast");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(APP.getAppContext());
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * 更新用户VIP权限信息，如果有更新，发送通知
     *
     * @param newVipInfo 新的用户VIP权限信息（从服务器获取）
     */
    public void updatePrivilege(PrivilegeData newVipInfo) {

        //新的用户数据为空，不进行刷新
        if (newVipInfo == null)
            return;

        LOG.D("privilegeInfo:", newVipInfo.toString());
        boolean updated = false;
        // Each differing field is set in memory and persisted, with the expiry going through
        // saveExpireTime for encryption. The string fields are compared with equals on the current
        // values, which loadFromStorage fills from preferences with empty defaults.
        if (privilegeData != null) {
            // 更新增值特权状态
            if (privilegeData.getStatus() != newVipInfo.getStatus()) {
                privilegeData.setStatus(newVipInfo.getStatus());
                PrivilegeSp.setStatus(newVipInfo.getStatus());
                updated = true;
            }
            // 更新全屏跳转地址
            if (!privilegeData.getFullScreenOrderUrl().equals(newVipInfo.getFullScreenOrderUrl())) {
                privilegeData.setFullScreenOrderUrl(newVipInfo.getFullScreenOrderUrl());
                PrivilegeSp.setFullScreenOrderUrl(newVipInfo.getFullScreenOrderUrl());
                updated = true;
            }
            // 更新半屏跳转地址
            if (!privilegeData.getHalfScreenOrderUrl().equals(newVipInfo.getHalfScreenOrderUrl())) {
                privilegeData.setHalfScreenOrderUrl(newVipInfo.getHalfScreenOrderUrl());
                PrivilegeSp.setHalfScreenOrderUrl(newVipInfo.getHalfScreenOrderUrl());
                updated = true;
            }
            // 更新到期时间
            if (!privilegeData.getExpireDate().equals(newVipInfo.getExpireDate())) {
                privilegeData.setExpireDate(newVipInfo.getExpireDate());
                PrivilegeSp.setExpireTimeDate(newVipInfo.getExpireDate());
                updated = true;
            }
            // 更新到期的时间戳
            if (privilegeData.getExpireTime() != newVipInfo.getExpireTime()) {
                privilegeData.setExpireTime(newVipInfo.getExpireTime());
                saveExpireTime(newVipInfo.getExpireTime());
                updated = true;
            }
        } else {
            // With no current copy the new object itself is adopted and every field is written;
            // this branch always broadcasts.
            privilegeData = newVipInfo;
            PrivilegeSp.setStatus(newVipInfo.getStatus());
            PrivilegeSp.setFullScreenOrderUrl(newVipInfo.getFullScreenOrderUrl());
            PrivilegeSp.setHalfScreenOrderUrl(newVipInfo.getHalfScreenOrderUrl());
            PrivilegeSp.setExpireTimeDate(newVipInfo.getExpireDate());
            saveExpireTime(newVipInfo.getExpireTime());
            updated = true;
        }
        // Listeners are notified only when at least one field changed, so repeated identical
        // fetches send nothing.
        if (updated) {
            sendPrivilegeBroadcast();
        }
    }
}
