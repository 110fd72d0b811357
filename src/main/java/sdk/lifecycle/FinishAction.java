/*
 * Stateless shared function object that calls onFinish on the SessionListener given to invoke and
 * returns Unit, so the single INSTANCE can be reused for every listener.
 */
package sdk.lifecycle;

import core.Unit;
import function.UnaryFunction;
import intrinsics.Intrinsics;
import lambda.LambdaBase;
import listener.SessionListener;

public final class FinishAction extends LambdaBase implements UnaryFunction {

    public static final FinishAction INSTANCE = new FinishAction();

    public FinishAction() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // A non-listener argument fails this cast; a null one passes it and is caught by
        // checkNotNull.
        SessionListener sessionListener = (SessionListener) obj;
        Intrinsics.checkNotNull(sessionListener, "it");
        sessionListener.onFinish();
        return Unit.INSTANCE;
    }
}
