/*
 * Inert provider whose request methods return without ever invoking their callback. getValue,
 * getExperiment and getContext all return null, so callers get neither a result nor their default
 * value back.
 */
package abtest;

import android.content.Context;

public class NoOpAbTestProvider extends AbTestProviderBase {

	@Override
	public <T> void requestWithTimeout(String key, T defValue, int timeout, ResultCallback<T> callback) {
		// NO-OP
	}

	@Override
	public <T> void request(String key, T defValue, ResultCallback<T> callback) {
		// NO-OP
	}

	@Override
	public <T> T getValue(String key, T defValue) {
		return null;
	}

	@Override
	public <T> void requestCached(String key, T defValue, ResultCallback<T> callback) {
		// NO-OP
	}

	@Override
	public <T> void requestCachedWithTimeout(String key, T defValue, int timeout, ResultCallback<T> callback) {
		// NO-OP
	}

	@Override
	public ExperimentInfo getExperiment() {
		return null;
	}

	@Override
	public Context getContext() {
		return null;
	}
}
