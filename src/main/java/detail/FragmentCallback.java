package detail;

public class FragmentCallback {
}
