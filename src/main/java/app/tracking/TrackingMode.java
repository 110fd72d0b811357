/*
 * Lists event tracking modes, each with a one-byte bit code. FULL_TRACKING's code sets all seven
 * low bits, so it covers the bit of every other mode.
 */
package app.tracking;

public enum TrackingMode {

    FULL_TRACKING((byte) 0b01111111),
    INTERNAL_TRACKING((byte) 0b1),
    CUSTOM_TRACKING((byte) 0b10),
    NAVIGATION_AUTO_TRACKING((byte) 0b100),
    VISUAL_TRACKING((byte) 0b1000),
    RAGE_CLICK_TRACKING((byte) 0b10000);

    public final byte code;

    TrackingMode(byte code) {
        this.code = code;
    }

    public final byte getCode() {
        return code;
    }
}
