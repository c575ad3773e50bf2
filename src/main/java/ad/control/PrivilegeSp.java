/*
 * Static accessors that persist the privilege fields in the SPHelper preference store under the
 * keys from PrivilegeConstants. The expiry timestamp is kept as a string because
 * PrivilegeStateHolder stores it encrypted. Missing strings read as empty and a missing status
 * reads as inactive. PrivilegeManager.getNoAdTime uses the separate SPHelperTemp store instead.
 */
package ad.control;

import com.torbedor.iReader.DB.SPHelper;

public class PrivilegeSp {
    public static String getFullScreenOrderUrl() {
        return SPHelper.getInstance().getString(PrivilegeConstants._SpKey_fullScreenOrderUrl, "");
    }
    public static String getHalfScreenOrderUrl() {
        return SPHelper.getInstance().getString(PrivilegeConstants._SpKey_halfScreenOrderUrl, "");
    }
    /**
     * Returns the encrypted form; PrivilegeStateHolder.readExpireTimeStamp decrypts and parses it.
     */
    public static String getExpireTimeStamp(){
        return  SPHelper.getInstance().getString(PrivilegeConstants._SpKey_expireTimeStamp, "");
    }
    public static String getExpireTimeDate(){
        return  SPHelper.getInstance().getString(PrivilegeConstants._SpKey_expireTimeDate, "");
    }
    public static int getStatus(){
        return  SPHelper.getInstance().getInt(PrivilegeConstants._SpKey_statue, PrivilegeConstants.statusInactive);
    }

    public static void  setFullScreenOrderUrl(String fullScreenOrderUrl ){
       SPHelper.getInstance().setString(PrivilegeConstants._SpKey_fullScreenOrderUrl, fullScreenOrderUrl);
    }
    public static void  setHalfScreenOrderUrl(String halfScreenOrderUrl ){
        SPHelper.getInstance().setString(PrivilegeConstants._SpKey_halfScreenOrderUrl, halfScreenOrderUrl);
    }
    public static void  setExpireTimeStamp(String timeStamp){
        SPHelper.getInstance().setString(PrivilegeConstants._SpKey_expireTimeStamp, timeStamp);
    }
    public static void  setExpireTimeDate(String timeDate){
        SPHelper.getInstance().setString(PrivilegeConstants._SpKey_expireTimeDate, timeDate);
    }
    public static void  setStatus(int status){
        SPHelper.getInstance().setInt(PrivilegeConstants._SpKey_statue, status);
    }
}
