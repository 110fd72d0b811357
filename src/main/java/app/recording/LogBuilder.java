/*
 * Returns prefix, number and suffix in a StringBuilder callers keep appending to; ("a ", 2, " ")
 * gives "a 2 ".
 */
package app.recording;

public final class LogBuilder {
    public static StringBuilder buildMessage(String prefix, int value, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }
}
