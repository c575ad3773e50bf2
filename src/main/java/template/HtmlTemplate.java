package template;

import java.util.Map;

/**
 * Fills an HTML template: every ${key} takes its value (see util.TemplateRenderer). A missing
 * template gives "".
 */
public class HtmlTemplate {

    public static String fill(String template, Map<String, String> values) {
        if (template == null) {
            return "";
        }
        return util.TemplateRenderer.render(template, values);
    }
}
