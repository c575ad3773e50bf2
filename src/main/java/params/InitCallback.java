package params;

/**
 * Told once when the ad SDK core has its config and token.
 */
public interface InitCallback {
    void onFinished();
}
