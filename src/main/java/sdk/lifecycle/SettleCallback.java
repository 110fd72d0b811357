/*
 * Stateless shared function object that calls onApplicationSettled on the SessionListener given to
 * invoke and returns Unit. ApplicationSettleRunnable schedules INSTANCE together with the
 * SettleEvent class.
 */
package sdk.lifecycle;

import core.Unit;
import function.UnaryFunction;
import intrinsics.Intrinsics;
import lambda.LambdaBase;
import listener.SessionListener;

public final class SettleCallback extends LambdaBase implements UnaryFunction {

    public static final SettleCallback INSTANCE = new SettleCallback();

    public SettleCallback() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        SessionListener sessionListener = (SessionListener) obj;
        Intrinsics.checkNotNull(sessionListener, "it");
        sessionListener.onApplicationSettled();
        return Unit.INSTANCE;
    }
}
