/*
 * Pending result bound to a GoogleApiClient; the Status given on failure is ignored, so every
 * failed result is the same instance passed at construction.
 */
package app.result;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * A pending result that always yields the result it was created with.
 *
 * @param <R> The type of the result.
 */
public final class ConstantResult<R extends com.google.android.gms.common.api.Result> extends com.google.android.gms.common.api.internal.BasePendingResult<R> {

    public final R result;

    public ConstantResult(GoogleApiClient googleApiClient, R result) {
        super(googleApiClient);
        this.result = result;
    }

    @Override
    public final R createFailedResult(Status status) {
        return this.result;
    }
}
