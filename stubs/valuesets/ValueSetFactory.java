/*
 * Collects int-keyed values in a builder whose build() copies the map, so later puts leave built
 * sets unchanged; lookups of a missing or differently typed value give false, 0 or null.
 */
package valuesets;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CSJ (pangle) SDK's value set builder, which is not available here: a plain
 * map of slot to value.
 */
public class ValueSetFactory {
    public static final ValueSet DEFAULT_VALUES = new Builder().build();

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder putBoolean(int key, boolean value) {
            values.put(key, value);
            return this;
        }

        public Builder putInt(int key, int value) {
            values.put(key, value);
            return this;
        }

        public Builder putString(int key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder putObject(int key, Object value) {
            values.put(key, value);
            return this;
        }

        public ValueSet build() {
            final Map<Integer, Object> copy = new HashMap<>(values);
            return new ValueSet() {
                @Override
                public boolean booleanValue(int key) {
                    Object v = copy.get(key);
                    return v instanceof Boolean && (Boolean) v;
                }

                @Override
                public int intValue(int key) {
                    Object v = copy.get(key);
                    return v instanceof Integer ? (Integer) v : 0;
                }

                @Override
                public <T> T objectValue(int key, Class<T> clazz) {
                    Object v = copy.get(key);
                    return clazz.isInstance(v) ? clazz.cast(v) : null;
                }
            };
        }
    }
}
