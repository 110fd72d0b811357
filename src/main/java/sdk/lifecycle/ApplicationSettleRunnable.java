/*
 * Runnable that logs a lifecycle debug message when the log policy allows it and then passes
 * SettleCallback to TaskScheduler. The context from the held HeaderRecord and a one-element list
 * holding the SettleEvent class go along with it. Nothing else is done, so the class keeps no
 * state beyond the record.
 */
package sdk.lifecycle;

import com.smartlook.sdk.smartlook.util.logging.annotation.LogAspect;
import com.smartlook.sdk.smartlook.util.logging.annotation.LogSeverity;
import core.ListFactory;
import event.SettleEvent;
import logging.LogPolicy;
import text.MessageFormatter;

public final class ApplicationSettleRunnable implements Runnable {

    /**
     * Supplies the context used for scheduling and must not be null when run is called, since run
     * reads its context field.
     */
    public final HeaderRecord headerRecord;

    public ApplicationSettleRunnable(HeaderRecord headerRecord) {
        this.headerRecord = headerRecord;
    }

    @Override
    public final void run() {
        LogPolicy logPolicy = LogPolicy.INSTANCE;
        LogAspect logAspect = LogAspect.LIFECYCLE;
        LogSeverity logSeverity = LogSeverity.DEBUG;
        // The message is built and logged only when checkLevel returns the first constant of its
        // enum; any other result skips logging.
        if (LogPolicy.checkLevel(logAspect, false, logSeverity).ordinal() == 0) {
            LogPolicy.log(logAspect, logSeverity, "SDKLifecycleHandler",
                    MessageFormatter.format("letApplicationSettle(): application is settled and its closed", ", [logAspect: ", logAspect, ']'));
        }
        // tell every listener that the application has settled
        TaskScheduler.schedule$default(this.headerRecord.context, null, ListFactory.classOf(SettleEvent.class), SettleCallback.INSTANCE, 1);
    }
}
