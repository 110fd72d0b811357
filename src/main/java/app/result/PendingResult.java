/*
 * Generic abstract type limited to Result subtypes; it has no members of its own, only a nested
 * callback that receives a non-null Status.
 */
package app.result;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

public abstract class PendingResult<R extends Result> {
    public interface ResultCallback {
        /**
         * Called with the status of this {@link PendingResult}.
         */

        void onStatus(@RecentlyNonNull Status status);
    }
}
