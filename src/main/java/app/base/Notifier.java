/*
 * Applies a default-argument rule, where mask bit 2 forces flag to false, then records through
 * NotifierImpl.
 */
package app.base;

public interface Notifier {

    final class DefaultArgs {

        public static boolean recordWithDefaults(Notifier notifier, String message, boolean flag, int mask, Object marker) {
            if ((mask & 2) != 0) {
                flag = false;
            }
            return ((NotifierImpl) notifier).record(message, flag);
        }
    }
}
