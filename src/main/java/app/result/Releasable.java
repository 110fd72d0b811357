package app.result;

/**
 * Declares one release method for implementers to free what they hold.
 */
public interface Releasable {
    void release();
}
