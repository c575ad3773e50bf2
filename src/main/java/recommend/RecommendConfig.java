package recommend;

/**
 * Chapter-end recommendation settings, parsed by fastjson from the config body: how many times a
 * day a recommendation may show, which chapters qualify (interval from startChapter, or the last
 * fixedChapter chapters) and the reading-speed ratio over the last recentPages pages.
 */
public class RecommendConfig {

    private int maxShowCount;
    private int startChapter;
    private int interval;
    private int fixedChapter;
    private float readSpeed;
    private int recentPages;

    /** Off when no daily show is allowed. */
    public boolean isEnabled() {
        return maxShowCount > 0;
    }

    public int getMaxShowCount() {
        return maxShowCount;
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    public int getStartChapter() {
        return startChapter;
    }

    public void setStartChapter(int startChapter) {
        this.startChapter = startChapter;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getFixedChapter() {
        return fixedChapter;
    }

    public void setFixedChapter(int fixedChapter) {
        this.fixedChapter = fixedChapter;
    }

    public float getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(float readSpeed) {
        this.readSpeed = readSpeed;
    }

    public int getRecentPages() {
        return recentPages;
    }

    public void setRecentPages(int recentPages) {
        this.recentPages = recentPages;
    }

    @Override
    public String toString() {
        return "RecommendConfig{maxShowCount=" + maxShowCount + ", startChapter=" + startChapter
                + ", interval=" + interval + ", fixedChapter=" + fixedChapter + ", readSpeed="
                + readSpeed + ", recentPages=" + recentPages + "}";
    }
}
