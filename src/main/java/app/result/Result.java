package app.result;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/**
 * Contract for an operation outcome that reports its overall Status, which is declared never null.
 */
public interface Result {
    /**
     * Returns a Status representing the operation's overall result.
     */

    @RecentlyNonNull
    Status getStatus();
}
