package lifecycle;

public interface LifeCycleItem {
}
