package util;

import java.util.Map;

/**
 * Fills ${name} placeholders of an HTML template (e.g. res/raw/bbs_gateway) with values.
 */
public class TemplateRenderer {

    /** Every ${key} of template replaced by its value; unknown placeholders stay as they are. */
    public static String render(String template, Map<String, String> vars) {
        if (template == null || vars == null) {
            return template;
        }
        String out = template;
        for (Map.Entry<String, String> e : vars.entrySet()) {
            out = out.replace("${" + e.getKey() + "}", e.getValue() == null ? "" : e.getValue());
        }
        return out;
    }
}
