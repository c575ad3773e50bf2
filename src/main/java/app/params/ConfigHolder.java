package app.params;

import org.json.JSONObject;

/**
 * One stored config of the SDK core: its JSON object and the md5 the server gave it.
 */
public class ConfigHolder {

    private final JSONObject configObject;
    private final String configMD5;

    public ConfigHolder(JSONObject configObject, String configMD5) {
        this.configObject = configObject;
        this.configMD5 = configMD5;
    }

    public JSONObject getConfigObject() {
        return configObject == null ? new JSONObject() : configObject;
    }

    public String getConfigMD5() {
        return configMD5 == null ? "" : configMD5;
    }

    public boolean isNotEmpty() {
        return configObject != null && configObject.length() > 0;
    }
}
