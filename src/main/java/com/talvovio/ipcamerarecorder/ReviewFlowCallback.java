/*
 * Handles completion of the task that requests review info. When task.d() is true, it starts the
 * review flow, or skips it when reviewInfo.b() is true, and attaches a listener to that flow's
 * task. The listener saves a timestamp to preferences and sends a timing event. When task.d() is
 * false, it only logs task.b(). The four fields are set once in the constructor and read later
 * inside the nested listener.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFlowCallback implements y9.a_2<ReviewInfo>
{
    public final v9.d_2 reviewHelper;
    public final Activity activity;
    /**
     * Sent in the event as "last_request". It is not the value written to preferences.
     */
    public final long requestTime;
    /**
     * Supplies trialExpire for the event payload.
     */
    public final WebApiMobileStatus mobileStatus;

    public ReviewFlowCallback(v9.d_2 reviewHelper, Activity activity, long requestTime, WebApiMobileStatus mobileStatus)
    {
        this.reviewHelper = reviewHelper;
        this.activity = activity;
        this.requestTime = requestTime;
        this.mobileStatus = mobileStatus;
    }

    @Override
    public void d(y9.j_2<ReviewInfo> task)
    {
        if (task.d())
        {
            IpCameraRecorderApp.log(3, "InAppReview", "requestReviewFlow - onComplete successful");

            // Captured before the flow starts, so the logged duration covers the whole time the
            // flow was showing. For example, 4,250 ms is logged as "4.25s".
            final long startTime = AppUtils.now();

            v9.d_2 helper = reviewHelper;
            Activity a = activity;

            ReviewInfo reviewInfo = task.c();

            y9.j_2<Void> taskResult;

            // Launch the review flow; a no-op review info completes at once.
            if (reviewInfo.b())
            {
                // A task is built here and f(null) is called on it, so the completion listener
                // below is attached the same way in both branches.
                y9.j_2<Void> noOpTask = new y9.j_2<>();
                noOpTask.f(null);
                taskResult = noOpTask;
            }
            else
            {
                // The intent carries reviewInfo.a(), the current window's system UI visibility
                // flags and a receiver built from helper.b. Because of that receiver, result.a is
                // the task that the listener below waits on.
                Intent intent = new Intent(a, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.a());
                intent.putExtra("window_flags", a.getWindow().getDecorView().getWindowSystemUiVisibility());
                y9.h_2<Void> result = new y9.h_2<>();
                intent.putExtra("result_receiver", new v9.c_2(helper.b, result));
                a.startActivity(intent);
                taskResult = result.a;
            }

            // This runs whatever task.d() returns, so the timestamp is saved and the event is sent
            // after both outcomes.
            taskResult.a(new y9.a_2<Void>()
            {
                @Override
                public void d(y9.j_2<Void> task)
                {
                    long duration = AppUtils.now() - startTime;

                    IpCameraRecorderApp.log(3, "InAppReview", "launchReviewFlow - onComplete successful: " + task.d() + ", duration: " + (double)duration / 1000.0 + "s");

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
                        IpCameraRecorderApp.log(6, "InAppReview", "askForReview: LOG_EVENT_TYPE_REVIEW JSON error: " + e.toString());
                    }
                    IpCameraRecorderApp.webApiLogEvent(19, jsonData.toString());
                }
            });
        }
        else
        {
            // In this branch nothing is saved to preferences and no event is sent.
            IpCameraRecorderApp.log(3, "InAppReview", "requestReviewFlow - onComplete failed: " + task.b().toString());
        }
    }
}
