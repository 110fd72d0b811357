/*
 * Collects encoders per class in two mutable public maps and keeps a fixed fallback encoder;
 * registerEncoder stores an object encoder and returns the builder so calls can chain.
 */
package app.encoding.proto;

import config.EncoderRegistry;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;

import java.util.HashMap;
import java.util.Map;

public final class ConfigBuilder implements EncoderRegistry {

    public static final int FLAG_NONE = 0;

    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    public ConfigBuilder() {
        objectEncoders = new HashMap<>();
        valueEncoders = new HashMap<>();
        fallbackEncoder = UnknownTypeEncoder.INSTANCE;
    }

    @Override
    public final <T> EncoderRegistry registerEncoder(
            Class<T> clazz, ObjectEncoder<? super T> objectEncoder) {
        objectEncoders.put(clazz, objectEncoder);
        // Drops any value encoder for the same class, so the newest object registration is the one
        // kept for it.
        valueEncoders.remove(clazz);
        return this;
    }
}
