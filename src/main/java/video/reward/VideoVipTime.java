/*
 * Tracks a video VIP expiry as epoch milliseconds, cached in expireTime and persisted under
 * video_vip_time. getExpireTime reads storage only while the cache is zero. isVipActive checks the
 * expiry against server-or-phone time and clears an expired one. extendVip lengthens a live
 * expiry, or starts a new one from now.
 */
package video.reward;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

public class VideoVipTime {
    public long expireTime = 0;
    public Date expireDate = new Date();

    public void clearVip() {
        expireTime = 0;
        SPHelperTemp.getInstance().setLong("video_vip_time", expireTime);
    }

    public long getExpireTime() {
        if (expireTime > 0) {
            return expireTime;
        }
        expireTime = SPHelperTemp.getInstance().getLong("video_vip_time", 0);
        return expireTime;
    }

    public boolean isVipActive() {
        long time = Util.getServerTimeOrPhoneTime();
        long expireTime = getExpireTime();
        // A passed expiry is cleared in memory and storage; zero skips this and returns false
        // below.
        if (expireTime > 0 && expireTime <= time) {
            clearVip();
            return false;
        }
        expireDate.setTime(expireTime);
        return time > 0 && expireTime > time;
    }

    public void extendVip(int mins) {
        expireTime = getExpireTime();
        if (expireTime > 0) {
            // The long literal keeps the product in long arithmetic; 60 minutes adds 3,600,000 ms.
            expireTime += mins * 1000L * 60;
        } else {
            expireTime = 0;
            expireTime = Util.getServerTimeOrPhoneTime() + (mins * 1000L * 60);
        }
        SPHelperTemp.getInstance().setLong("video_vip_time", expireTime);
        expireDate.setTime(expireTime);
    }
}
