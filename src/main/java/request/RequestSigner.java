package request;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.Map;

/** Adds the request sign (and its timestamp) to the parameters, in place. */
public class RequestSigner {

    public static void sign(Map<String, String> params) {
        PluginRely.addSignParam(params);
    }
}
