/*
 * Log message and Sentry options callback built around one string and an int kind. getMessage
 * picks the text by kind: kinds 0 and 1 put a fixed label before the string, kinds 3 to 11 pass it
 * to a SmartlookBase or SmartlookBridgeBase helper, and every other kind, including 2, falls to
 * SmartlookBridgeBase.L0. configure reuses the same string as the Sentry environment name, so one
 * instance can both log and configure.
 */
package app.recording;

import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.SmartlookBridgeBase;

import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;

import logging.LogPolicy;

public final class CodecLogMessage implements LogPolicy.LogMessage, Sentry.OptionsConfiguration {

    public final String value;

    public final int kind;

    public CodecLogMessage(String value, int kind) {
        // Each branch stores the arguments unchanged, so the kind only matters later in getMessage
        // and no kind is rejected.
        switch (kind) {
            case 1: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 2: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 3: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 4: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 5: {
                this.value = value;
                this.kind = kind;
                break;
            }

            case 6: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 7: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 8: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 9: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 10: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 11: {
                this.value = value;
                this.kind = kind;
                break;
            }
            case 12: {
                this.value = value;
                this.kind = kind;
                break;
            }
            default: {
                this.value = value;
                this.kind = kind;
                break;
            }
        }
    }

    @Override
    public String getMessage() {
        switch (kind) {
            case 0: {
                // For example, value "enc" gives "Codec found finalCodecName = enc", and a null
                // value is concatenated as "null".
                String prefix = "Codec found finalCodecName = ";
                return prefix + value;
            }
            case 1: {
                String prefix = "Adding frame at path = ";
                return prefix + value;
            }
            case 3: {
                return SmartlookBase.D0(value);
            }
            case 4: {
                return SmartlookBase.M(value);
            }
            case 5: {
                return SmartlookBase.m0(value);
            }
            case 6: {
                return SmartlookBase.U(value);
            }
            case 7: {
                return SmartlookBase.q0(value);
            }
            case 8: {
                return SmartlookBase.r0(value);
            }

            case 9: {
                return SmartlookBase.D(value);
            }

            case 10: {
                return SmartlookBridgeBase.P0(value);
            }
            case 11: {
                return SmartlookBridgeBase.Q0(value);
            }

            // Reached by kind 2, kinds 12 and above and negative kinds, since no case handles
            // them.
            default: {
                return SmartlookBridgeBase.L0(value);
            }
        }
    }

    @Override
    public void configure(SentryOptions sentryOptions) {
        // The cast throws ClassCastException unless Sentry passes Android options, so this
        // callback only fits an Android Sentry setup.
        SentryAndroidOptions sentryAndroidOptions = (SentryAndroidOptions) sentryOptions;
        String environment = this.value;
        // The environment is whatever string this message was built with, so a null value hands
        // null to setEnvironment.
        sentryAndroidOptions.setEnvironment(environment);
    }
}
