package info;

/**
 * The ids a third-party ad SDK is started with: the app's id on that platform and its channel id.
 */
public class AdInfo {

    private final String appId;
    private final String channelId;

    public AdInfo(String appId, String channelId) {
        this.appId = appId;
        this.channelId = channelId;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }
}
