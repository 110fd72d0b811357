package com.talvovio.ipcamerarecorder;

import com.talvovio.cameracloud.R;

import java.util.Date;

// Status data object
class WebApiMobileStatus {
    // Current foreground action
    public int foregroundOperation;

    // Current signed in status
    public boolean signedIn;

    // Current signed out status
    public boolean signedOut;

    // OAuth provider
    public int oAuthProvider;

    // Current progress status for background processes
    public boolean backgroundProgress;

    // Current premium status
    public boolean premium;

    // Trial expire date
    public long trialExpire;

    // Trial expired
    public boolean trialExpired;

    // Next notice date
    public long trialNextNotice;

    // Was config received
    public boolean configReceived;

    // Did a config field change
    public boolean configFieldChange;

    // Did the config structure change
    public boolean configStructChanged;

    // Error code of the last foreground operation
    public int foregroundErrorCode;

    // HTTP code of the last foreground operation
    public int foregroundHttpCode;

    // Is local recording active
    public boolean localRecording;

    // Is connection lost
    public boolean connectionLost;

    // CPU usage
    public int cpuUsage;

    // Memory usage (MB)
    public int memoryUsageMB;

    // Network throughput (bps)
    public int throughputBps;

    public WebApiMobileStatus() {}

    /**
     * Which trial notice should be shown
     * @param lastNoticeTime Trial expiration time (ms)
     * @param nextNoticeTime Time of the next notice (ms), 0 if there is none
     * @param trialExpired Is trial expired
     * @param premiumEnabled Premium is already enabled
     * @return One of the TRIAL_NOTICE_ constants
     */
    public static int getTrialNotice(long lastNoticeTime, long nextNoticeTime, boolean trialExpired, boolean premiumEnabled) {
        if (premiumEnabled) {
            return TRIAL_NOTICE_NONE;
        }

        final long now = new Date().getTime();

        if (lastNoticeTime <= now || trialExpired) {
            if (nextNoticeTime > 0) {
                return TRIAL_NOTICE_DEACTIVATED;
            }

            return TRIAL_NOTICE_NONE;
        } else if (AppUtils.isToday(new Date(nextNoticeTime)) || nextNoticeTime < now) {
            if (AppUtils.isToday(new Date(lastNoticeTime))) {
                return TRIAL_NOTICE_TODAY_END;
            } else if (AppUtils.isToday(new Date(lastNoticeTime - 86400000L))) {
                return TRIAL_NOTICE_TOMORROW_END;
            } else if (AppUtils.isToday(new Date(lastNoticeTime - 172800000L))) {
                return TRIAL_NOTICE_2_DAYS_LEFT;
            } else if (AppUtils.isToday(new Date(lastNoticeTime - 259200000L))) {
                return TRIAL_NOTICE_3_DAYS_LEFT;
            }

            return TRIAL_NOTICE_ACTIVATED;
        }

        return TRIAL_NOTICE_NONE;
    }

    public boolean enableBuyPremium() {
        return !premium;
    }

    // Is premium option enabled
    public boolean enablePremiumFeatures() {
        return premium || isTrialValid();
    }

    public boolean isTrialValid() {
        return !premium && !trialExpired && trialExpire > new Date().getTime();
    }

    // Trial notice for the current status
    public int getTrialNotice() {
        return getTrialNotice(trialExpire, trialNextNotice, trialExpired, premium);
    }

    public static int getTrialNoticeTitle(int type) {
        switch (type) {
            case TRIAL_NOTICE_ACTIVATED:
                return R.string.trial_activated_title;
            case TRIAL_NOTICE_2_DAYS_LEFT:
                return R.string.trial_end_2_days_title;
            case TRIAL_NOTICE_3_DAYS_LEFT:
                return R.string.trial_end_3_days_title;
            case TRIAL_NOTICE_TOMORROW_END:
                return R.string.trial_end_tomorrow_title;
            case TRIAL_NOTICE_TODAY_END:
                return R.string.trial_end_today_title;
            case TRIAL_NOTICE_DEACTIVATED:
                return R.string.trial_ended_title;
            case TRIAL_NOTICE_NONE:
            default:
                return R.string.empty_string;
        }
    }

    public static int getTrialNoticeMessage(int type) {
        switch (type) {
            case TRIAL_NOTICE_ACTIVATED:
                return R.string.trial_activated_message;
            case TRIAL_NOTICE_2_DAYS_LEFT:
                return R.string.trial_end_2_days_message;
            case TRIAL_NOTICE_3_DAYS_LEFT:
                return R.string.trial_end_3_days_message;
            case TRIAL_NOTICE_TOMORROW_END:
                return R.string.trial_end_tomorrow_message;
            case TRIAL_NOTICE_TODAY_END:
                return R.string.trial_end_today_message;
            case TRIAL_NOTICE_DEACTIVATED:
                return R.string.trial_ended_message;
            case TRIAL_NOTICE_NONE:
            default:
                return R.string.empty_string;
        }
    }

    public static final int TRIAL_NOTICE_NONE = 0;
    public static final int TRIAL_NOTICE_ACTIVATED = 1;
    public static final int TRIAL_NOTICE_2_DAYS_LEFT = 3;
    public static final int TRIAL_NOTICE_3_DAYS_LEFT = 2;
    public static final int TRIAL_NOTICE_TOMORROW_END = 4;
    public static final int TRIAL_NOTICE_TODAY_END = 5;
    public static final int TRIAL_NOTICE_DEACTIVATED = 6;
}
