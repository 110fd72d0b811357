package app.result;

import androidx.annotation.RecentlyNonNull;

/**
 * Single-method callback that receives a non-null result of a Result subtype.
 */
public interface ResultListener<R extends Result> {
    /**
     * Called with the result.
     */

    void onResult(@RecentlyNonNull R result);
}
