/*
 * Keeps one process-wide account: the current AccountInfo, the URL query strings built from it,
 * and the session id taken from a server token. checkLogin first restores the token JSON, from
 * SharedPreferences key "AT" or else TokenStore slot 1. It then loads the account from
 * SharedPreferences, then a CRC-checked backup file, then older legacy stores, and writes whatever
 * it found back to the stores it did not come from. Each update path runs in the same order:
 * AccountNotifier.beforeAccountChange, mutate userInfo, apply any token, rebuild urlParam and
 * urlParam2, persist to prefs and the backup file, then afterAccountChange. Logout drops the ken
 * and token but keeps the user name; the clearing variants also reset the info and start an
 * AccountSync.
 */
package com.torbedor.iReader.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceIdEncoder;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.TokenStore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserCache;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.AesUtil;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DirUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.SignUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;
import com.torbedor.sls.tech.ParseErrorEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 */
public class Account {
    /**
     * Backup file under PATH.getBackupDir() holding the account as CRLF-separated "key=value"
     * lines; saveToBackupFile writes it and loadFromBackupFile reads it back by line position.
     */
    private static final String userDbFileName = "ireader2.db";
    /**
     * Login record file under the backup dir, a JSON object with "last" and "phones";
     * saveLoginRecord writes it and readLoginJson reads it.
     */
    private static final String loginDbFileName = "ireaderlg.db";

    /**
     * Its hashCode is the first key tried when decoding the stored "UserZy" value in
     * loadFromSharedPrefs.
     */
    public static final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
    /**
     * Placed on both sides of the user name before hashing in buildSign.
     */
    private static final String signSecret = "SIGN_SECRET_PLACEHOLDER";

    /**
     * Starts true and is overwritten by checkLogin with whether loadAccountInfo found a valid
     * session.
     */
    private boolean loginSuccess = true;
    /**
     * loadAccountInfo replaces this object outright; every other update mutates it in place, so
     * readers see the change at once.
     */
    private AccountInfo userInfo = new AccountInfo();

    /**
     * Wraps the random AES key in buildSignedToken, unwraps the DesKey in applyTokenJson, and is
     * passed to SignUtil.sign in appendSignedParams.
     */
    public static final String apiRsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";

    /**
     * Set by tryDecodeZyeid to the last non-empty exception message, and reported when a stored
     * eid cannot be recovered.
     */
    private String errorMessage;
    /**
     * Label of the last key tried by tryDecodeZyeid, set even when that attempt fails, so an error
     * report names the final key attempted.
     */
    private String keyType;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static Account instance;

    private AccountListener accountListener;

    /**
     * Outcome callback for fetchUserInfo.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * JSON keys of the user/eid pair that saveToSharedPrefs encodes into "UserZy".
     */
    class ZyeidKeys {
        public static final String USER = "user";
        public static final String ZYEID = "zyeid";
    }

    /**
     * Keys of the login record file; "type" holds a LoginType ordinal.
     */
    class LoginRecordKeys {
        public static final String LAST = "last";
        public static final String PHONES = "phones";
        public static final String UID = "uid";
        public static final String TYPE = "type";
    }

    class TokenKeys {
        final static String DES_KEY = "DesKey";
        final static String DATA = "Data";
        final static String FLAG = "flag";
        final static String DEVICE_LIST = "device_list";
        final static String SESSION_ID = "session_id";
        final static String RSA_PUBLIC_KEY = "rsa_public_key";

        /**
         * Number of leading MD5 hex characters of the device model compared against device_list
         * entries in applyTokenJson.
         */
        final static int DEVICE_HASH_LENGTH = 10;
    }

    /**
     * Built synchronously by updateUrlParam; null until the first call.
     */
    private String urlParam;
    /**
     * Same fields as urlParam minus "usr"; built later on the main thread by updateUrlParam2.
     */
    private String urlParam2;
    /**
     * Rebuilt from device_list each time applyTokenJson decrypts a token.
     */
    private ArrayList<String> deviceList;
    /**
     * Set only from a token that passes the device check; emptied by logout.
     */
    private String sessionId = "";

    public String getLoginName() {
        return userInfo.userName;
    }

    public String getUrlParam2() {
        return urlParam2;
    }

    /**
     * 检测当前登录状态
     *
     * @param listener 登录检查结果
     */
    public void checkLogin(Context context, LoginCheckCallback listener) {
        // Token restore runs before the account load; the first listener argument is true only
        // when the restore did not throw and a valid session was loaded, the second reflects the
        // session alone.
        boolean restore = restoreAccess(context);
        boolean result = loadAccountInfo(context);
        loginSuccess = result;
        if (listener != null)
            listener.onResult(restore && result, result);
    }

    /**
     * 检查会话是否有效
     *
     * @return true-会话有效
     */
    public boolean isSessionValid() {
        return userInfo.isSessionValid();
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }


    /**
     * 获取access token
     *
     * @return true-成功
     */
    private boolean restoreAccess(Context context) {
        // Returns true even when no token is stored, because applyTokenJson returns quietly on
        // empty input.
        return restoreAccessToken(context);
    }

    /**
     * 生成带签名的token，uid 为 MD5(appId & userName)
     *
     * @param appId
     * @return Json String
     */
    public String buildSignedToken(String appId) {
        // Without a valid session and a required ken, or on any exception below, the result is
        // null.
        if (isSessionValid() && hasKenParam()) {
            try {
                SecureRandom random = new SecureRandom();
                JSONObject json = new JSONObject();
                json.put("appid", appId);
                json.put("username", getUserName());
                json.put("time", System.currentTimeMillis());

                String plain = json.toString();
                String sign = encryptString(plain);
                // nextInt(89999999) yields 0..89999998, so the key is always an eight-digit
                // decimal string from 10000000 to 99999998.
                String key = String.valueOf(random.nextInt(89999999) + 10000000);
                // The key is RSA-encrypted for the server while the plain JSON is AES-encrypted
                // with it, so only the holder of the private key can recover the payload; "sign"
                // is encryptString of the same plain text.
                String des = RsaUtil.encrypt(key, apiRsaPublicKey);
                byte[] data = AesUtil.encrypt(plain.getBytes("UTF-8"), key);
                JSONObject jsonToken = new JSONObject();
                jsonToken.put("ver", 1);
                jsonToken.put("key", des);
                jsonToken.put("data", BASE64.encode(data));
                jsonToken.put("sign", sign);
                JSONObject result = new JSONObject();
                // uid is MD5 of "appId&userName"; for appId "a1" and user "bob" the hashed text is
                // "a1&bob".
                result.put("uid", MD5.getMD5(appId + "&" + getUserName()));
                result.put("token", jsonToken.toString());
                return result.toString();
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    private boolean restoreAccessToken(Context context) {
        try {
            // If "AT" is empty, TokenStore slot 1 is read and copied back into "AT" so the next
            // start finds it in preferences.
            String json = SPHelper.getInstance().getString("AT", "");
            if (StringUtil.isEmptyNull(json)) {
                if (TokenStore.has(1)) {
                    json = TokenStore.read(1);
                    if (!StringUtil.isEmptyNull(json)) {
                        SPHelper.getInstance().setString("AT", json);
                    }
                }
            }
            // skipSave is true because the JSON came from storage; a failed device check can still
            // clear both stores. False is returned only when reading the stores throws, since
            // applyTokenJson catches its own errors.
            applyTokenJson(json, true);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 从本地文件和SP读取账号信息
     *
     * @return true-读取成功
     */
    private boolean loadAccountInfo(Context context) {
        // The three sources are tried in priority order, and the first whose session is valid wins
        // and is copied to the other stores. If none is valid, a device-id account with an empty
        // name is saved everywhere and false is returned.
        AccountInfo acct = new AccountInfo();
        loadFromSharedPrefs(context, acct);
        if (acct.isSessionValid()) {
            userInfo = acct;
            updateUrlParam();
            saveToBackupFile(acct);
            return true;
        }
        loadFromBackupFile(context, acct);
        if (acct.isSessionValid()) {
            userInfo = acct;
            updateUrlParam();
            saveToSharedPrefs(acct);
            return true;
        }
        loadFromExpiredVersion(context, acct);
        if (acct.isSessionValid()) {
            userInfo = acct;
            updateUrlParam();
            saveToSharedPrefs(acct);
            saveToBackupFile(acct);
            return true;
        }
        // 读取失败，生成机器码进行替换
        if (StringUtil.isEmptyNull(acct.userId)) {
            acct.userId = getDeviceId(context);
            if (TextUtils.isEmpty(acct.userId)) {
                acct.userId = "ffffffffffffffffffffffff";
            }
        }
        if (StringUtil.isEmptyNull(acct.userName)) {
            acct.userName = "";
        }
        userInfo = acct;
        updateUrlParam();
        saveToSharedPrefs(acct);
        saveToBackupFile(acct);
        return false;
    }

    /**
     * 从备份账号文件读取
     */
    private void loadFromBackupFile(Context context, AccountInfo acct) {
        // Without available external storage the backup cannot be read, and acct keeps what the
        // previous source left in it.
        if (!DirUtil.isStorageAvailable()) {
            return;
        }

        String path = PATH.getBackupDir() + userDbFileName;
        // The last two bytes are excluded from the text read by FileLoadDataCRC; a file of two
        // bytes or fewer holds no account.
        int size = (int) FILE.getSize(path);
        if (size <= 2) {
            return;
        }
        size -= 2;

        byte[] data = new byte[size];
        try {
            // A negative result leaves acct untouched.
            int rc = Common.FileLoadDataCRC(path, data, size);
            if (rc < 0)
                return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String textData;
        try {
            textData = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        // Lines are read by position in the order saveToBackupFile writes them: 0 is UserName, 2
        // is UserType, 4 is ZyEid. The value is the text after the first '='; a line without '='
        // gives the whole line, because indexOf returns -1 and -1+1 is 0.
        String[] lines = textData.split("\r\n");
        if (lines.length < 4)
            return;

        acct.userName = lines[0].substring(lines[0].indexOf('=') + 1);
        acct.userType = lines[2].substring(lines[2].indexOf('=') + 1);
        // The user id is taken from the device, not from the UserID line in the file.
        acct.userId = getDeviceId(context);
        // Only a file with exactly five lines carries an eid.
        if (lines.length == 5)
            acct.zyeid = lines[4].substring(lines[4].indexOf('=') + 1);
    }

    /**
     * 从以前版本的iReader账号文件读取
     */
    private void loadFromExpiredVersion(Context context, AccountInfo acct) {
        // 尝试从老备份文件中获得用户名
        String oldbackfilepath = PATH.getBackupDir() + "-1563768418.db";
        // Name and type come from an old preferences file; when they and the device id form a
        // valid session, the file scans below are skipped.
        SharedPreferences pref_user = context.getApplicationContext().getSharedPreferences("IREADER_USER_REQ_INFOR", APP.getPreferenceMode());
        acct.userName = pref_user.getString("USER_NAME", "");
        acct.userType = pref_user.getString("USER_TYPE", "");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        acct.userId = getDeviceId(context);
        if (acct.isSessionValid())
            return;
        // 尝试从老RMS文件中获得user ID
        String filepath = DirUtil.getRootDir() + "RMS/iReader_id.rms";
        // Only when no device id was obtained: an RMS file of exactly 18 bytes gives the user id
        // from bytes 4 to 17 (14 bytes).
        if (acct.userId.length() == 0 && FILE.getSize(filepath) == 18) {
            byte[] data = new byte[18];
            boolean read = FILE.readData(filepath, 0, data.length, data, 0);
            if (read) {
                try {
                    acct.userId = new String(data, 4, 14, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Each line is searched for a username tag pair, else an Rgt tag pair; later matches
        // overwrite earlier ones, and a username line is never checked for Rgt because of the
        // continue.
        if (!FILE.isExist(oldbackfilepath))
            return;
        // 老备份文件按行保存，格式为 <username>...</username> 与 <Rgt>...</Rgt>
        // 这里我们只查找户名和成人分级
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(oldbackfilepath));
            String line;
            while ((line = reader.readLine()) != null) {
                int st = line.indexOf("<username>");
                int ed = line.indexOf("</username>");
                if (st >= 0 && ed >= 0) {
                    st += "<username>".length();
                    acct.userName = line.substring(st, ed);
                    continue;
                }
                st = line.indexOf("<Rgt>");
                ed = line.indexOf("</Rgt>");
                if (st >= 0 && ed >= 0) {
                    st += "<Rgt>".length();
                    acct.userType = line.substring(st, ed);
                }
            }
        } catch (Throwable e) {
            LOG.E("ireader2", "loadFromExpireVersion file error");
        }

        // Closed in its own try; reader stays null when the file could not be opened.
        try {
            if (reader != null)
                reader.close();
        } catch (Throwable e) {

        }
    }

    /**
     * 从SharedPreference读取
     */
    private void loadFromSharedPrefs(Context context, AccountInfo acct) {
        // The id always comes from the device; the "UserID" value that saveToSharedPrefs writes is
        // not read back here.
        acct.userId = getDeviceId(context);
        acct.userKen = SPHelper.getInstance().getString("UserKEN", "");
        acct.userName = SPHelper.getInstance().getString("UserName", "");
        acct.userType = SPHelper.getInstance().getString("UserType", "");

        acct.nickname = SPHelper.getInstance().getString("Nickname", "");
        acct.avatar = SPHelper.getInstance().getString("UserAvatar", "");
        acct.phone = SPHelper.getInstance().getString("UserPhone", "");
        acct.wechat = SPHelper.getInstance().getString("UserWechat", "");
        acct.qq = SPHelper.getInstance().getString("UserQQ", "");

        // "Userk" is a marker set to "1" by saveToSharedPrefs whenever a ken exists and emptied
        // only by the clearing logout variants.
        acct.kenEmpty = TextUtils.isEmpty(SPHelper.getInstance().getString("Userk", ""));

        // The stored eid is first decoded with the rsaPublicKey hash. Only if that fails are the
        // device-derived keys tried in order IMEI, encoded Android id, original IMEI, OAID,
        // all-'f'; || stops at the first that parses, and the record is then re-saved through
        // saveToSharedPrefs.
        String valZy = SPHelper.getInstance().getString("UserZy", "");
        if (!TextUtils.isEmpty(valZy)) {
            if (!tryDecodeZyeid(acct, valZy, rsaPublicKey, "RSA_PUB")) {
                // 用设备标识解出后重新保存
                if (tryDecodeZyeid(acct, valZy, DeviceInfor.getIMEI(), "getIMEI")
                        || tryDecodeZyeid(acct, valZy, DeviceIdEncoder.encode(DeviceInfor.getAndroidId()), "androidId")
                        || tryDecodeZyeid(acct, valZy, DeviceIdEncoder.encode(DeviceInfor.getOriginIMEI()), "imei")
                        || tryDecodeZyeid(acct, valZy, DeviceIdEncoder.encode(DeviceInfor.getOaid()), "oaid")
                        || tryDecodeZyeid(acct, valZy, DeviceIdEncoder.encode("ffffffffffffffffffffffff"), "ffff")
                ) {
                    // A fallback decode can succeed while the decoded user differs from
                    // acct.userName, leaving zyeid unset; that case is reported with the last key
                    // label and error text.
                    if (acct.zyeid == null) {
                        LOG.E("Account", "readAccountFromSP: 获取eid失败，上报sls");
                        ParseErrorEvent pe = new ParseErrorEvent();
                        pe.setCode(1);
                        pe.setTag(acct.userName);
                        pe.setType(TextUtils.isEmpty(keyType) ? "类型解析获取为空" : keyType);
                        pe.setMsg(TextUtils.isEmpty(errorMessage) ? "异常信息获取为空" : errorMessage);
                        pe.report(false);
                    }

                    saveToSharedPrefs(acct);
                }
            }
        }
    }

    /**
     * Base64-decodes data, decodes the bytes in place using uid.hashCode() as the key, then parses
     * the result as JSON. Success means the JSON parsed, even if the stored user does not match,
     * and zyeid is copied only on a match. A null Base64 result returns false; any exception,
     * including a null uid, records its message and returns false.
     */
    private boolean tryDecodeZyeid(AccountInfo acct, String data, String uid, String type) {
        this.keyType = type;
        try {
            byte[] dataBuf = BASE64.decode(data);
            if (dataBuf != null) {
                int iRet = Common.DataDecode(dataBuf, dataBuf.length, uid.hashCode());
                String zy = new String(dataBuf, "utf-8");
                LOG.E("Account", "tryDecodeZyeid: " + zy);
                JSONObject json = new JSONObject(zy);
                String user = json.optString(ZyeidKeys.USER);
                String eid = json.optString(ZyeidKeys.ZYEID);
                if (user.equals(acct.userName))
                    acct.zyeid = eid;
                LOG.I("Account", "tryDecodeZyeid 解析成功 keyType = " + keyType + " , user = " + user + " , zyeid = " + eid);
                return true;
            }
        } catch (Throwable e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                this.errorMessage = e.getMessage();
            }
            LOG.E("Account", "tryDecodeZyeid 解析失败 keyType = " + keyType);
        }
        return false;
    }

    /**
     * 从登录记录文件读取最近登录记录
     */
    private LastLogin readLastLogin() {
        // Returns null when the file is missing or unparsable, has no "last" object, or its uid is
        // empty; a missing type reads as 0.
        JSONObject jsonRoot = readLoginJson();
        if (jsonRoot == null)
            return null;
        JSONObject jsonLast = jsonRoot.optJSONObject(LoginRecordKeys.LAST);
        String uid = null;
        int type = 0;
        if (jsonLast != null) {
            uid = jsonLast.optString(LoginRecordKeys.UID);
            type = jsonLast.optInt(LoginRecordKeys.TYPE);
        }
        if (TextUtils.isEmpty(uid))
            return null;
        return new LastLogin(uid, type);
    }

    /**
     * 保存登录方式及账号到记录文件
     */
    public void saveLoginRecord(String account, LoginType type) {
        // An empty account or a null type is replaced by an empty account of type Phone, so "last"
        // is always written.
        if (TextUtils.isEmpty(account) || type == null) {
            account = "";
            type = LoginType.Phone;
        }
        try {
            String path = PATH.getBackupDir() + loginDbFileName;
            JSONObject jsonLast = new JSONObject();
            jsonLast.put(LoginRecordKeys.UID, account);
            jsonLast.put(LoginRecordKeys.TYPE, type.ordinal());
            JSONArray jsonPhones = null;
            JSONObject jsonRoot = readLoginJson();
            if (jsonRoot != null)
                jsonPhones = jsonRoot.optJSONArray(LoginRecordKeys.PHONES);
            if (jsonPhones == null)
                jsonPhones = new JSONArray();
            // Only non-empty phone accounts enter "phones", and only if an equal entry is not
            // already there, so the list keeps first-seen order without duplicates.
            if (type == LoginType.Phone && !TextUtils.isEmpty(account)) {
                boolean append = true;
                for (int i = 0; i < jsonPhones.length(); ++i) {
                    if (account.equals(jsonPhones.get(i))) {
                        append = false;
                        break;
                    }
                }
                if (append)
                    jsonPhones.put(account);
            }
            // 覆盖之
            jsonRoot = new JSONObject();
            jsonRoot.put(LoginRecordKeys.LAST, jsonLast);
            jsonRoot.put(LoginRecordKeys.PHONES, jsonPhones);
            byte[] data = jsonRoot.toString().getBytes("utf-8");
            Common.FileSaveDataCRC(path, data, data.length);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取登录记录文件
     */
    private JSONObject readLoginJson() {
        // Uses the same two-byte exclusion as loadFromBackupFile; a read or parse failure returns
        // null.
        String path = PATH.getBackupDir() + loginDbFileName;
        int size = (int) FILE.getSize(path);
        if (size <= 2) {
            return null;
        }
        size -= 2;

        byte[] data = new byte[size];
        Common.FileLoadDataCRC(path, data, size);

        String s = null;
        try {
            s = new String(data, "utf-8");
            return new JSONObject(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    @SuppressLint("DefaultLocale")
    private String buildTimestampNonce() {
        Calendar Cal = Calendar.getInstance();
        int year = Cal.get(Calendar.YEAR);
        int month = Cal.get(Calendar.MONTH) + 1;
        int day = Cal.get(Calendar.DAY_OF_MONTH);
        int hour = Cal.get(Calendar.HOUR_OF_DAY);
        int minute = Cal.get(Calendar.MINUTE);
        int second = Cal.get(Calendar.SECOND);
        Random rnd = new SecureRandom();
        int val = rnd.nextInt(1000000);
        String nonce = String.format("%02d%02d%02d%02d%02d%02d%06d", year % 100, month, day, hour, minute, second, val);
        return nonce;
    }

    /**
     * @param toSign 待签名串
     * @return 签名结果
     */
    public String encryptString(String toSign) {
        // The signature comes from RsaUtil.sign; buildSignedToken and getSign both use it.
        return RsaUtil.sign(toSign, "");
    }

    /**
     * 更新帐户信息
     *
     * @param account 新帐户
     */
    public void updateAccount(AccountInfo account, String voName, String usertype, String suppliername, String file, String tokenJson) {
        // A null eid is passed, so the stored zyeid becomes "".
        updateAccountInfo(account, voName, usertype, suppliername, file, tokenJson, null);
    }

    /**
     * 更新帐户信息
     *
     * @param account
     * @param voName
     * @param usertype
     * @param suppliername
     * @param file
     * @param tokenJson
     * @param eid
     */
    public void updateAccountInfo(AccountInfo account, String voName, String usertype, String suppliername, String file, String tokenJson, String eid) {
        // The old name is captured before any mutation so both notifier calls receive the old and
        // new names. copyFrom runs first, and the explicit fields then override what it copied.
        String oldName = userInfo.userName;
        AccountNotifier.getInstance().beforeAccountChange(oldName, voName);
        userInfo.copyFrom(account);
        userInfo.userName = voName;
        userInfo.userType = usertype;
        userInfo.nickname = suppliername;
        userInfo.avatar = Util.convertAvatar(file);

        if (eid == null)
            userInfo.zyeid = "";
        else
            userInfo.zyeid = eid;

        // With skipSave false, a token that passes the device check is stored in "AT" and
        // TokenStore slot 1; one that fails it clears both.
        applyTokenJson(tokenJson, false);
        updateUrlParam();
        saveToSharedPrefs(userInfo);
        saveToBackupFile(userInfo);
        AccountNotifier.getInstance().afterAccountChange(oldName, voName);
    }

    /**
     * 根据登录的成功响应，更新对应的账号信息
     *
     * @param uid       id
     * @param ken       token
     * @param avatar    avatar
     * @param voName    usrId
     * @param usertype  usrTyp
     * @param eid       eid
     * @param tokenJson tk
     */
    public void updateAccountBasic(String uid, String ken, String avatar,
                                   String voName, String usertype, String suppliername, String tokenJson, String eid) {
        // Passes a null phone, which the nine-argument form stores as is.
        updateAccountBasic(uid, ken, avatar, voName, usertype, suppliername, tokenJson, null, eid);
    }

    /**
     * 根据登录的成功响应，更新对应的账号信息
     *
     * @param uid          id
     * @param ken          token
     * @param avatar       avatar
     * @param voName       usrId
     * @param usertype     usrTyp
     * @param suppliername nickname
     * @param tokenJson    tk
     * @param phone        phone
     * @param eid          eid
     */
    public void updateAccountBasic(String uid, String ken, String avatar,
                                   String voName, String usertype, String suppliername, String tokenJson, String phone, String eid) {
        // Unlike updateAccountInfo, the ken and phone are set directly instead of copying a whole
        // AccountInfo, and the login is also reported to SensorsDataHelper after listeners are
        // notified.
        String oldName = userInfo.userName;
        AccountNotifier.getInstance().beforeAccountChange(oldName, voName);
        userInfo.userKen = ken;
        userInfo.userName = voName;
        userInfo.userType = usertype;
        userInfo.nickname = suppliername;
        userInfo.phone = phone;
        userInfo.avatar = Util.convertAvatar(avatar);
        applyTokenJson(tokenJson, false);
        if (eid == null)
            userInfo.zyeid = "";
        else
            userInfo.zyeid = eid;
        updateUrlParam();
        saveToSharedPrefs(userInfo);
        saveToBackupFile(userInfo);
        AccountNotifier.getInstance().afterAccountChange(oldName, voName);
        SensorsDataHelper.loginUser(voName);
    }

    /**
     * Same notify, rebuild and persist sequence as the other updates, touching only name and type.
     */
    public void updateUserNameAndType(String voName, String usertype) {
        String oldName = userInfo.userName;
        AccountNotifier.getInstance().beforeAccountChange(oldName, voName);
        userInfo.userName = voName;
        userInfo.userType = usertype;
        updateUrlParam();
        saveToSharedPrefs(userInfo);
        saveToBackupFile(userInfo);
        AccountNotifier.getInstance().afterAccountChange(oldName, voName);
    }

    /**
     * 登出
     */
    public void logout() {
        // Only the ken, session id, cached user data and stored token are dropped; name, type, id
        // and eid stay, so the rebuilt urlParam still carries usr, rgt and p1. The notifier sees
        // "" as the new name.
        String oldName = getUserName();
        AccountNotifier.getInstance().beforeAccountChange(oldName, "");
        userInfo.userKen = "";
        sessionId = "";
        UserCache.clear();
        SPHelper.getInstance().setString("UserKEN", "");
        SPHelper.getInstance().setString("AT", "");
        TokenStore.remove(1);
        updateUrlParam();
        APP.setSwitchUser(true);
        AccountNotifier.getInstance().afterAccountChange(oldName, "");
    }

    /**
     * 登出并是否清除阅读历史数据
     *
     * @param _clearData
     */
    public void logoutAndClear(boolean _clearData) {
        // logout runs first, so listeners are notified before the info is reset. Emptying "Userk"
        // and setting kenEmpty stops later URL params from carrying "ku"; the shelf check runs
        // before AccountSync starts.
        logout();
        if (_clearData) {
            SPHelper.getInstance().setString("Userk", "");
            userInfo.kenEmpty = true;
            userInfo.reset();
            ShelfRecordManager.getInstance().checkTouristAtStartup();
            AccountSync sync = new AccountSync();
            sync.start();
        }
    }

    /**
     * 登出并是否清除阅读历史数据
     *
     * @param _clearData
     */
    public void logoutWithCallback(boolean _clearData, AccountClearListener listener) {
        // Same sequence as logoutAndClear, except the listener is handed to the AccountSync before
        // it starts.
        logout();
        if (_clearData) {
            SPHelper.getInstance().setString("Userk", "");
            userInfo.kenEmpty = true;
            userInfo.reset();
            ShelfRecordManager.getInstance().checkTouristAtStartup();
            AccountSync sync = new AccountSync();
            sync.setClearListener(listener);
            sync.start();
        }
    }

    /**
     * 保存关键信息到SharedPreferences
     */
    private boolean saveToSharedPrefs(AccountInfo acct) {
        // "Userk" is only ever set to "1" here, never cleared here. The user/eid pair is encoded
        // with a fixed numeric key and Base64 before storing; a null zyeid leaves any earlier
        // "UserZy" value in place. Encoding failures are reported, and the method always returns
        // true.
        if (!TextUtils.isEmpty(acct.userKen)) {
            SPHelper.getInstance().setString("Userk", "1");
            userInfo.kenEmpty = false;
        }
        SPHelper.getInstance().setString("UserKEN", acct.userKen);
        SPHelper.getInstance().setString("UserName", acct.userName);
        SPHelper.getInstance().setString("UserType", acct.userType);
        SPHelper.getInstance().setString("UserID", acct.userId);
        SPHelper.getInstance().setString("Nickname", acct.nickname);
        SPHelper.getInstance().setString("UserAvatar", acct.avatar);
        SPHelper.getInstance().setString("UserPhone", acct.phone);
        SPHelper.getInstance().setString("UserWechat", acct.wechat);
        SPHelper.getInstance().setString("UserQQ", acct.qq);
        LOG.E("Account", "saveAccountToSP : eid: " + acct.zyeid);
        if (acct.zyeid != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("user", acct.userName);
                json.put("zyeid", acct.zyeid);
                String data = json.toString();
                byte[] dataBuf = data.getBytes("utf-8");
                Common.DataEncode(dataBuf, dataBuf.length, 855025579);
                String encode = BASE64.encode(dataBuf);
                SPHelper.getInstance().setString("UserZy", encode);
            } catch (Throwable e) {
                LOG.e(e);
                LOG.E("Account", "saveAccountToSP : 加密eid异常，上报sls");
                ParseErrorEvent pe = new ParseErrorEvent();
                pe.setCode(0);
                pe.setTag(acct.userName);
                if (!TextUtils.isEmpty(e.getMessage())) {
                    pe.setMsg(e.getMessage());
                }
                pe.report(false);
            }
        }
        return true;
    }

    /**
     * 保存关键信息到备份文件
     *
     * @param acct 新帐户
     */
    private boolean saveToBackupFile(AccountInfo acct) {
        if (!DirUtil.isStorageAvailable()) {
            return false;
        }

        StringBuilder data = new StringBuilder();
        // Line order must match the positions loadFromBackupFile reads. The second line holds a
        // fixed value that is never read back.
        data.append("UserName=" + acct.userName + "\r\n").
                append("Password=" + "123456" + "\r\n").
                append("UserType=" + acct.userType + "\r\n").
                append("UserID=" + acct.userId + "\r\n").
                append("ZyEid=" + acct.zyeid);

        String path = PATH.getBackupDir() + userDbFileName;
        int len = 0;
        byte[] dataBytes;
        try {
            dataBytes = data.toString().getBytes("utf-8");
            len = dataBytes.length;
        } catch (UnsupportedEncodingException e) {
            LOG.E("account", "getBytes error");
            return false;
        }
        try {
            // A negative save result deletes the file so a partial write is not read later; true
            // is still returned.
            int ret = Common.FileSaveDataCRC(path, dataBytes, len);
            if (ret < 0)
                FILE.delete(path);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for an empty url; otherwise appends usr and, when present, zyeid before
     * signing. For example "a?x=1" with user "bob" and eid "E" is signed as
     * "a?x=1&usr=bob&zyeid=E".
     */
    public String appendSignedParams(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        StringBuilder buf = new StringBuilder();
        buf.append(url);
        buf.append("&usr=");
        buf.append(userInfo.userName);
        if (hasZyeid()) {
            buf.append("&zyeid=");
            buf.append(userInfo.zyeid);
        }
        String signText = SignUtil.sign(buf.toString(), apiRsaPublicKey);
        return signText;
    }

    /**
     * 更新url参数
     */
    private void updateUrlParam() {
        // urlParam2 is only posted here, while urlParam is built now. With an eid the result looks
        // like "zyeid=E&usr=N&rgt=T&p1=I"; without one it starts with "&usr=". "ku" is added when
        // kenEmpty is false or a ken is required, "kt" only when a ken is required; 135 and 96 are
        // just capacity hints.
        updateUrlParam2();
        boolean hasKen = isKenRequired();
        StringBuilder buf = new StringBuilder(hasKen ? 135 : 96);

        if (hasZyeid()) {
            buf.append("zyeid=").append(userInfo.zyeid);
            buf.append("&usr=").append(userInfo.userName);
            buf.append("&rgt=").append(userInfo.userType);
            buf.append("&p1=").append(userInfo.userId);
        } else {
            buf.append("&usr=").append(userInfo.userName);
            buf.append("&rgt=").append(userInfo.userType);
            buf.append("&p1=").append(userInfo.userId);
        }

        if (!userInfo.kenEmpty || hasKen) {
            buf.append("&ku=").append(userInfo.userName);
        }
        if (hasKen) {
            buf.append("&kt=").append(userInfo.userKen);
        }
        urlParam = buf.toString();
    }

    private void updateUrlParam2() {
        // The runnable reads userInfo when it runs on the main thread, not at call time, so
        // urlParam2 can lag behind urlParam until then.
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean hasKen = isKenRequired();
                StringBuilder buf = new StringBuilder(hasKen ? 135 : 96);

                if (hasZyeid()) {
                    buf.append("zyeid=").append(userInfo.zyeid);
                    buf.append("&rgt=").append(userInfo.userType);
                    buf.append("&p1=").append(userInfo.userId);
                } else {
                    buf.append("&rgt=").append(userInfo.userType);
                    buf.append("&p1=").append(userInfo.userId);
                }

                if (!userInfo.kenEmpty || hasKen) {
                    buf.append("&ku=").append(userInfo.userName);
                }
                if (hasKen) {
                    buf.append("&kt=").append(userInfo.userKen);
                }
                urlParam2 = buf.toString();
                if (PluginRely.isDebuggable()) {
                    LOG.E("sign_check", "updateUrlParam2, mUrlParam2: " + urlParam2);
                }
            }
        });
    }

    private String getDeviceId(Context context) {
        // When device info may not be collected, or UTDevice throws, the fixed all-'f' id is used;
        // otherwise the utdid is URL-encoded.
        if (!ActivityUtil.canCollectDeviceInfo()) {
            return "ffffffffffffffffffffffff";
        }
        String id = null;
        try {
            id = Util.urlEncode(UTDevice.getUtdid(context));
        } catch (Exception e) {
            id = "ffffffffffffffffffffffff";
            LOG.e("Could not get device id");
        }

        return id;
    }

    public void reset() {
    }

    /**
     * 获取默认值
     *
     * @return 默认值
     */
    public String getDefaultValue() {
        return "";
    }

    /**
     * 获取帐户名
     *
     * @return 帐户名
     */
    public String getUserName() {
        return userInfo.userName;
    }

    /**
     * 获取帐户名
     *
     * @return 帐户名
     */
    public String getAccountName() {
        return userInfo.userName;
    }

    public String getBackupFilePath() {
        return PATH.getBackupDir() + userDbFileName;
    }

    public void registerAccountChangeCallback(IAccountChangeCallback callback) {
        AccountNotifier.getInstance().register(callback);
    }

    public void unregisterAccountChangeCallback(IAccountChangeCallback callback) {
        AccountNotifier.getInstance().unregister(callback);
    }

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    public String getNickname() {
        return userInfo.nickname;
    }

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    public String getRealNamePhone() {
        return userInfo.phone;
    }

    /**
     * Returns true when the "checkRealName" flag is missing or false; when the flag is set, it
     * returns true only if a phone is stored.
     */
    public boolean needsRealNameCheck() {
        if (!SPHelper.getInstance().getBoolean("checkRealName", false)) {
            return true;
        }
        return !StringUtil.isEmptyNull(userInfo.phone);
    }

    /**
     * 账号是否需要ken参数
     *
     * @return true-需要ken参数
     */
    public boolean isKenRequired() {
        return userInfo.isKenRequired();
    }

    /**
     * 是否带Ken值
     */
    public boolean isKenEmpty() {
        return userInfo.kenEmpty;
    }

    /**
     * 获取完整请求URL参数
     *
     * @return ken，usr和suppliertype参数
     */
    public String getUrlParam() {
        // Null until updateAccount-style calls or loadAccountInfo have run updateUrlParam.
        return urlParam;
    }

    /**
     * 账号是否需要ken参数
     *
     * @return true-需要ken参数
     */
    public boolean hasKenParam() {
        return isKenRequired();
    }

    /**
     * 获取数字账号
     *
     * @return 账号
     */
    public String getUserId() {
        return userInfo.userId;
    }

    /**
     * 获取校验码值
     *
     * @return 校验码
     */
    public String getUserKen() {
        return userInfo.userKen;
    }

    /**
     * 获取avatar
     *
     * @return avatar
     */
    public String getAvatar() {
        return userInfo.avatar == null ? "" : userInfo.avatar;
    }

    /**
     * 获取户类型
     *
     * @return 户类型
     */
    public String getUserType() {
        return userInfo.userType;
    }

    /**
     * 获取zyeid值
     *
     * @return zyeid
     */
    public String getZyeid() {
        return userInfo.zyeid;
    }

    /**
     * 获取最近登录记录
     */
    public LastLogin getLastLogin() {
        return readLastLogin();
    }

    /**
     * The outer JSON holds DesKey, a Base64 RSA-wrapped AES key, and Data, the AES ciphertext; the
     * decrypted inner JSON holds flag, device_list and session_id. Any missing key or decrypt
     * failure is caught and printed, leaving sessionId and both stores untouched.
     */
    public void applyTokenJson(String tokenJson, boolean skipSave) {
        if (TextUtils.isEmpty(tokenJson))
            return;
        try {
            JSONObject tokenAllJson = new JSONObject(tokenJson);
            String deskey = tokenAllJson.getString(TokenKeys.DES_KEY);
            String data = AesUtil.decrypt(tokenAllJson.getString(TokenKeys.DATA), RsaUtil.decrypt(BASE64.decode(deskey), apiRsaPublicKey));

            JSONObject json = new JSONObject(data);
            deviceList = new ArrayList<>();
            // flag 第1位被置位时不校验设备列表
            boolean checkDevice = !(json.has(TokenKeys.FLAG) && (json.getInt(TokenKeys.FLAG) & 1) != 0);
            JSONArray deviceArray = json.getJSONArray(TokenKeys.DEVICE_LIST);
            for (int i = 0, count = deviceArray.length(); i < count; ++i) {
                String item = deviceArray.optString(i);
                if (item != null)
                    deviceList.add(item);
            }
            String cname = null;
            // The model name is trimmed, MD5-hashed and cut to its first DEVICE_HASH_LENGTH
            // characters to compare with device_list entries; an empty model leaves cname null and
            // the token is accepted.
            String currentModel = DeviceInfor.mModelNumber;
            if (!TextUtils.isEmpty(currentModel)) {
                cname = currentModel.trim();
                if (!TextUtils.isEmpty(cname))
                    cname = MD5.getMD5(cname);
                if (!TextUtils.isEmpty(cname)) {
                    if (cname.length() <= TokenKeys.DEVICE_HASH_LENGTH)
                        cname.length();
                    cname = cname.substring(0, TokenKeys.DEVICE_HASH_LENGTH);
                }
            }
            // A rejected token clears "AT" and TokenStore slot 1 and leaves sessionId at its
            // previous value; an accepted one sets sessionId and is saved unless skipSave is true.
            boolean illegal = checkDevice && !TextUtils.isEmpty(cname) && !deviceList.contains(cname);
            if (!illegal)
                sessionId = json.optString(TokenKeys.SESSION_ID, "");
            if (illegal) {
                SPHelper.getInstance().setString("AT", "");
                TokenStore.remove(1);
            } else if (!skipSave) {
                SPHelper.getInstance().setString("AT", tokenAllJson.toString());
                TokenStore.save(1, tokenAllJson.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新eid
     */
    public void setZyeid(String eid) {
        // A null eid is stored as "", so hasZyeid then reports false and URL params omit zyeid.
        if (eid == null)
            userInfo.zyeid = "";
        else
            userInfo.zyeid = eid;
        updateUrlParam();
        saveToSharedPrefs(userInfo);
        saveToBackupFile(userInfo);
    }

    /**
     * 判断eid是否为空
     *
     * @return true-eid不为空
     */
    public boolean hasZyeid() {
        return !TextUtils.isEmpty(userInfo.zyeid);
    }

    public String getPhone() {
        return userInfo.phone;
    }

    /**
     * Saves only to preferences; the backup file and URL params are not refreshed.
     */
    public void setPhone(String phone) {
        userInfo.phone = phone;
        saveToSharedPrefs(userInfo);
    }

    public String getWechat() {
        return userInfo.wechat;
    }

    public void setWechat(String wechat) {
        userInfo.wechat = wechat;
        saveToSharedPrefs(userInfo);
    }

    public String getQq() {
        return userInfo.qq;
    }

    public void setQq(String qq) {
        userInfo.qq = qq;
        saveToSharedPrefs(userInfo);
    }

    public String getDisplayName() {
        return userInfo.nickname;
    }


    private Account() {
    }

    /**
     * Synchronizing on the class makes concurrent first calls share one instance.
     */
    public static Account getInstance() {
        synchronized (Account.class) {
            if (instance == null) {
                instance = new Account();
            }
            return instance;
        }
    }

    /**
     * 根据用户名字节计算哈希值
     */
    public int computeUserHash() {
        // Multiplies 1701 by each signed byte of the name in the platform charset, letting int
        // overflow wrap. Java's % keeps the sign, so the result can be negative. For "ab": 1701*97
        // = 164997, *98 = 16169706, and 16169706 % 65535 = 48096. An empty name gives 1701.
        final byte[] utf = getUserName().getBytes();
        int ret = 1701;
        for (int i = 0; i < utf.length; ++i) {
            ret *= utf[i];
        }
        int ret2 = ret % 65535;
        return ret2;
    }

    /**
     * 从json更新用户信息并通知监听者
     *
     * @param userInfo 用户信息json
     */
    public void importAccountJson(String userInfo) {
        // The parameter shadows the field, so this.userInfo is filled in place. Only preferences
        // are saved; the backup file and URL params are not rebuilt before the listener hears the
        // new nickname and avatar.
        if (TextUtils.isEmpty(userInfo))
            return;
        try {
            AccountInfo.fromJson(userInfo, this.userInfo);
            saveToSharedPrefs(this.userInfo);
            if (accountListener != null) {
                accountListener.onUserInfoChanged(this.userInfo.nickname, this.userInfo.avatar);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新昵称和头像
     *
     * @param suppliername suppliername
     * @param file         file
     */
    public void updateAvatarAndNick(String suppliername, String file) {
        if (userInfo == null) {
            return;
        }
        // Nothing is saved when both values already equal what is stored.
        if (StringUtil.isEqual(userInfo.nickname, suppliername) && StringUtil.isEqual(userInfo.avatar, file)) {
            return;
        }
        userInfo.nickname = suppliername;
        userInfo.avatar = Util.convertAvatar(file);
        saveToSharedPrefs(userInfo);
        saveToBackupFile(userInfo);
    }

    /**
     * 请求用户信息接口，返回 code 200 时登出
     */
    public HttpChannel fetchUserInfo(final ResultCallback listener) {
        // Requests URL_USER_INFOR with unsigned params. A code of 200 logs out through APP.logout
        // and then calls onSuccess; any other code, invalid JSON or a network error calls
        // onFailure. An empty body calls neither, and other event states are ignored.
        HttpChannel hc = new HttpChannel();
        hc.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object obj) {
                // 状态 0 为请求失败，5 为返回数据
                switch (state) {
                    case HttpEvent.EVENT_ERROR:
                        if (listener != null)
                            listener.onFailure();
                        break;
                    case HttpEvent.EVENT_STRING:
                        String body = (String) obj;
                        if (!StringUtil.isEmptyNull(body)) {
                            try {
                                JSONObject responseJson = new JSONObject(body);
                                int responseCode = responseJson.optInt("code");
                                if (responseCode == 200) {
                                    APP.logout();
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                }
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
        String url = URL.URL_USER_INFOR;
        url = URL.appendURLParamNoSign(url);
        hc.getUrlString(url);
        return hc;
    }

    public String buildSign(String suppliers) {
        if (isSessionValid()) {
            // Null without a valid session; otherwise MD5 of "secret&userName&secret".
            return MD5.getMD5(String.format("%s&%s&%s", signSecret, getUserName(), signSecret));
        }
        return null;
    }

    public void setAccountListener(AccountListener accountListener) {
        this.accountListener = accountListener;
    }

    /* Other names callers use for the members above. */

    public void clearAccount(boolean clearData, AccountClearListener listener) {
        logoutWithCallback(clearData, listener);
    }

    public void addAccountChangeCallback(IAccountChangeCallback callback) {
        registerAccountChangeCallback(callback);
    }

    public void removeAccountChangeCallback(IAccountChangeCallback callback) {
        unregisterAccountChangeCallback(callback);
    }

    public String getNickName() {
        return getNickname();
    }

    public String getFNick() {
        return getNickname();
    }

    public String getFName() {
        return getUserName();
    }

    public String getLoginId() {
        return getUserName();
    }

    /** 头像文件按用户名存放 */
    public String getAvatarUserName() {
        return getUserName();
    }

    public String getUserAvatar() {
        return getAvatar();
    }

    /** p1 参数即数字账号 */
    public String getP1() {
        return getUserId();
    }

    public String getP1Param() {
        return getUserId();
    }

    /** 登录令牌 */
    public String getSessionToken() {
        return getUserKen();
    }

    /** token 数据中的会话id，未登录时为空 */
    public String getSessionId() {
        return sessionId;
    }

    /** 签名请求参数串 */
    public String getSign(String toSign) {
        return encryptString(toSign);
    }

    /** 本地数据加解密的用户密钥 */
    public int getCodecKey() {
        return computeUserHash();
    }

    public boolean hasAccount() {
        return isSessionValid();
    }

    public boolean hasToken() {
        return isKenRequired();
    }

    public boolean isTokenValid() {
        return isKenRequired();
    }

    /** 有账号且带令牌 */
    public boolean isLoggedIn() {
        // True only with a valid session whose ken is required; isTourist is its negation.
        return hasAccount() && hasToken();
    }

    public boolean isLoginValid() {
        return isLoggedIn();
    }

    /** 未登录即游客 */
    public boolean isTourist() {
        return !isLoggedIn();
    }

    public void updateExtInfo(String nickName) {
        // Keeps the current avatar; getAvatar turns a null avatar into "".
        updateAvatarAndNick(nickName, getAvatar());
    }

    public void updateUserAvatar(String avatarUrl, String fileUrl) {
        // A non-empty fileUrl takes precedence over avatarUrl.
        updateAvatarAndNick(getNickname(), TextUtils.isEmpty(fileUrl) ? avatarUrl : fileUrl);
    }
}
