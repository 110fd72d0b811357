/*
 * Holds a width and height pair that converts to and from a JSON object with "width" and "height"
 * keys, using -1 for a dimension that is unknown or absent. Instances compare and hash by both
 * fields, and the shared PARSER rebuilds them from JSON.
 */
package app.model;

import ic.DefaultConstructorMarker;

import json.JsonCodec;
import json.JsonConvertible;

import org.json.JSONObject;

import s5.Intrinsics;

public final class VideoSize implements JsonConvertible {
    public static final Parser PARSER = new Parser(null);
    public int width;
    public int height;

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("width", this.width);
            json.put("height", this.height);
            return json;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof VideoSize)) {
            VideoSize videoSize = (VideoSize) obj;
            return videoSize.width == this.width && videoSize.height == this.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines both fields; for width 1280 and height 720 this gives 1280 * 31 + 720 = 40400.
        // The fields are public and mutable, so changing one while the object sits in a hash-based
        // collection changes its hash.
        return (this.width * 31) + this.height;
    }

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public VideoSize() {
        this(-1, -1);
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Parser implements JsonCodec<VideoSize> {
        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
        }

        @Override
        public VideoSize fromString(String str) {
            return (VideoSize) JsonCodec.DefaultImpls.fromString(this, str);
        }

        @Override
        public VideoSize fromJson(JSONObject json) {
            Intrinsics.d(json, "json");
            // Missing or non-integer keys fall back to -1, matching what the no-argument
            // constructor produces.
            return new VideoSize(json.optInt("width", -1), json.optInt("height", -1));
        }
    }
}
