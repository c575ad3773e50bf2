package retentiondata;

/**
 * Reader retention settings from /api/config/retention: a read shorter than shortReadSeconds or
 * longReadSeconds picks the retention offer, and only while the book was opened fewer than
 * openCountLimit times.
 */
public class RetentionConfig {

    private int shortReadSeconds;
    private int longReadSeconds;
    private int openCountLimit;

    public int getShortReadSeconds() {
        return shortReadSeconds;
    }

    public void setShortReadSeconds(int shortReadSeconds) {
        this.shortReadSeconds = shortReadSeconds;
    }

    public int getLongReadSeconds() {
        return longReadSeconds;
    }

    public void setLongReadSeconds(int longReadSeconds) {
        this.longReadSeconds = longReadSeconds;
    }

    public int getOpenCountLimit() {
        return openCountLimit;
    }

    public void setOpenCountLimit(int openCountLimit) {
        this.openCountLimit = openCountLimit;
    }

    @Override
    public String toString() {
        return "RetentionConfig{shortReadSeconds=" + shortReadSeconds + ", longReadSeconds="
                + longReadSeconds + ", openCountLimit=" + openCountLimit + "}";
    }
}
