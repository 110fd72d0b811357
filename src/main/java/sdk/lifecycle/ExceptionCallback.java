/*
 * Function object that passes the Throwable it was built with to the onException method of the
 * SessionListener given to invoke, and then returns Unit.
 */
package sdk.lifecycle;

import core.Unit;
import function.UnaryFunction;
import intrinsics.Intrinsics;
import lambda.LambdaBase;
import listener.SessionListener;

public final class ExceptionCallback extends LambdaBase implements UnaryFunction {

    public final Throwable throwable;

    public ExceptionCallback(Throwable exc) {
        super(1);
        this.throwable = exc;
    }

    @Override
    public Object invoke(Object obj) {
        // A non-listener argument fails this cast; a null one passes it and is caught by
        // checkNotNull.
        SessionListener sessionListener = (SessionListener) obj;
        Intrinsics.checkNotNull(sessionListener, "it");
        sessionListener.onException(this.throwable);
        return Unit.INSTANCE;
    }
}
