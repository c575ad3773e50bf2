package abtest;

import android.content.Context;

/**
 * Base of the A/B experiment providers, and the one in use ({@link #getInstance()}). Until
 * {@link #init} installs one, lookups answer as {@link NoOpAbTestProvider} does. No experiment
 * service is bundled, so init installs that provider too.
 */
public abstract class AbTestProviderBase implements AbTestProvider {

    private static volatile AbTestProviderBase sInstance;

    public static AbTestProviderBase getInstance() {
        if (sInstance == null) {
            synchronized (AbTestProviderBase.class) {
                if (sInstance == null) {
                    sInstance = new NoOpAbTestProvider();
                }
            }
        }
        return sInstance;
    }

    /** Installs the provider for experiment (the service address is its group). */
    public static synchronized void init(Context context, ExperimentInfo experiment) {
        sInstance = new NoOpAbTestProvider();
    }

    public abstract ExperimentInfo getExperiment();

    public abstract Context getContext();

    /** Asks for the value of key, waiting at most timeout seconds. */
    public <T> void fetchResult(String key, T defValue, int timeout, ResultCallback<T> callback) {
        requestWithTimeout(key, defValue, timeout, callback);
    }

    /** The value of key, from the local cache when it is younger than cacheTime seconds. */
    public <T> void requestResult(String key, T defValue, int cacheTime, ResultCallback<T> callback) {
        requestCachedWithTimeout(key, defValue, cacheTime, callback);
    }

    /** The value of key known now (may be null). */
    public <T> T getResult(String key, T defValue) {
        return getValue(key, defValue);
    }
}
