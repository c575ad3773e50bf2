package aditem;

public class LifeCycleAdItem {
}
