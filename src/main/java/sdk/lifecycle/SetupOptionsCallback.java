/*
 * Function object that passes the SetupOptions it was built with to the onSetup method of the
 * SessionListener given to invoke. It returns Unit, and every listener it is applied to gets the
 * same options object.
 */
package sdk.lifecycle;

import com.smartlook.sdk.smartlook.SetupOptions;
import core.Unit;
import function.UnaryFunction;
import intrinsics.Intrinsics;
import lambda.LambdaBase;
import listener.SessionListener;

public final class SetupOptionsCallback extends LambdaBase implements UnaryFunction {

    public final SetupOptions setupOptions;

    public SetupOptionsCallback(SetupOptions setupOptions) {
        super(1);
        this.setupOptions = setupOptions;
    }

    @Override
    public Object invoke(Object obj) {
        // A non-listener argument fails this cast; a null one passes it and is caught by
        // checkNotNull.
        SessionListener sessionListener = (SessionListener) obj;
        Intrinsics.checkNotNull(sessionListener, "it");
        sessionListener.onSetup(this.setupOptions);
        return Unit.INSTANCE;
    }
}
