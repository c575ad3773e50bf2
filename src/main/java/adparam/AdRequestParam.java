package adparam;

public class AdRequestParam {
}
