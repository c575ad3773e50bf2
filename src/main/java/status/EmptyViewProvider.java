package status;

/**
 * Status view of a list page (loading / empty / error / hidden), as ListFragment drives it through
 * listui.EmptyViewProvider.
 */
public interface EmptyViewProvider extends listui.EmptyViewProvider {
}
