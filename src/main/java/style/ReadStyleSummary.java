package style;

/**
 * The short form of a reading style that the style windows pass around: the id of the style.
 */
public class ReadStyleSummary {

    public String styleId;

    public ReadStyleSummary() {
    }

    public ReadStyleSummary(String styleId) {
        this.styleId = styleId;
    }
}
