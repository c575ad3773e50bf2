package adparam;

/** Where the open book came from (channel name, id and type), passed on to the ad requests. */
public class SourceInfo {
    private final String sourceName;
    private final String sourceId;
    private final String sourceType;

    public SourceInfo(String sourceName, String sourceId, String sourceType) {
        this.sourceName = sourceName;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceType() {
        return sourceType;
    }
}
