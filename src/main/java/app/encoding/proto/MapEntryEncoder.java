/*
 * Writes a map entry into an object encoder context as two fields taken from ValueEncoderOutput.
 */
package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.Map;

/** Encodes a map entry as its key field and its value field. */
public final class MapEntryEncoder implements ObjectEncoder<Map.Entry<?, ?>> {

    /**
     * Stateless, so this one instance can serve every entry.
     */
    public static final MapEntryEncoder INSTANCE = new MapEntryEncoder();

    public MapEntryEncoder() {
    }

    @Override
    public final void encode(Map.Entry<?, ?> entry, ObjectEncoderContext ctx)
            throws IOException {
        // Key is added before value; null parts are handed on unchanged.
        ctx.add(ValueEncoderOutput.KEY, entry.getKey());
        ctx.add(ValueEncoderOutput.VALUE, entry.getValue());
    }

}
