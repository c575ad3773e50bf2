package adparam;

public class SourceInfo {
}
