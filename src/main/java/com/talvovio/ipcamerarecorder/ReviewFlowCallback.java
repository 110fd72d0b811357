/*
 * Handles completion of the task that requests review info. When the task is successful, it starts
 * the review flow and attaches a listener to that flow's task. The listener saves a timestamp to
 * preferences and sends a timing event. When the task failed, it only logs its exception. The four
 * fields are set once in the constructor and read later inside the nested listener.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.SharedPreferences;

import android.util.Log;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFlowCallback implements OnCompleteListener<ReviewInfo>
{
    public final ReviewManager reviewManager;
    public final Activity activity;
    /**
     * Sent in the event as "last_request". It is not the value written to preferences.
     */
    public final long requestTime;
    /**
     * Supplies trialExpire for the event payload.
     */
    public final WebApiMobileStatus mobileStatus;

    public ReviewFlowCallback(ReviewManager reviewManager, Activity activity, long requestTime, WebApiMobileStatus mobileStatus)
    {
        this.reviewManager = reviewManager;
        this.activity = activity;
        this.requestTime = requestTime;
        this.mobileStatus = mobileStatus;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task)
    {
        if (task.isSuccessful())
        {
            IpCameraRecorderApp.log(Log.DEBUG, "InAppReview", "requestReviewFlow - onComplete successful");

            // Captured before the flow starts, so the logged duration covers the whole time the
            // flow was showing. For example, 4,250 ms is logged as "4.25s".
            final long startTime = AppUtils.now();

            ReviewInfo reviewInfo = task.getResult();

            // Launch the review flow; a no-op review info completes at once.
            Task<Void> taskResult = reviewManager.launchReviewFlow(activity, reviewInfo);

            // This runs whether the flow succeeded or not, so the timestamp is saved and the event is sent
            // after both outcomes.
            taskResult.addOnCompleteListener(new OnCompleteListener<Void>()
            {
                @Override
                public void onComplete(Task<Void> task)
                {
                    long duration = AppUtils.now() - startTime;

                    IpCameraRecorderApp.log(Log.DEBUG, "InAppReview", "launchReviewFlow - onComplete successful: " + task.isSuccessful() + ", duration: " + (double)duration / 1000.0 + "s");

                    // Taken when the flow finishes, not when it started, so LAST_REVIEW_REQUEST
                    // records the end of this attempt.
                    long lastRequest = AppUtils.now();

                    // Save request time to preferences.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IpCameraRecorderApp.getAppContext());
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putLong("LAST_REVIEW_REQUEST", lastRequest);
                    prefsEdit.apply();

                    JSONObject jsonData = new JSONObject();
                    // If a put fails, the error is only logged, and the event still goes out with
                    // whatever fields were added before the failure.
                    try {
                        jsonData.put("duration", duration);
                        jsonData.put("last_request", requestTime);
                        jsonData.put("trial_expire", mobileStatus.trialExpire);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        IpCameraRecorderApp.log(Log.ERROR, "InAppReview", "askForReview: LOG_EVENT_TYPE_REVIEW JSON error: " + e.toString());
                    }
                    IpCameraRecorderApp.webApiLogEvent(19, jsonData.toString());
                }
            });
        }
        else
        {
            // In this branch nothing is saved to preferences and no event is sent.
            IpCameraRecorderApp.log(Log.DEBUG, "InAppReview", "requestReviewFlow - onComplete failed: " + task.getException().toString());
        }
    }
}
