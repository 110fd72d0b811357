/*
 * A polling task that works through the events view model's queue of thumbnail requests on the
 * fragment's resume handler, and every path reposts it: after 10 ms while work remains, after 100
 * ms when idle. Each pass trims the queue to its last 10 entries, asking the fragment to request
 * thumbnails again if it trimmed any, then asks the app for each thumbnail. A received image is
 * stored in the matching recording row and that row is redrawn; a failed one is dropped; any other
 * status stays queued. A pass yields after about 100 ms.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

import java.util.ListIterator;

public class ThumbnailLoader implements Runnable {
    public final EventListAdapter.ThumbnailRequestHandler fragment;

    public ThumbnailLoader(EventListAdapter.ThumbnailRequestHandler fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(!fragment.getEventsViewModel().thumbnailRequests.isEmpty()) {
            boolean fetch = false;
            // Example: with 13 queued, the three at the front are removed, 10 remain, and fetch
            // becomes true.
            if(fragment.getEventsViewModel().thumbnailRequests.size() > 10) {
                fetch = true;
            }
            while(fragment.getEventsViewModel().thumbnailRequests.size() > 10) {
                fragment.getEventsViewModel().thumbnailRequests.removeFirst();
            }
            if (fetch) {
                fragment.requestThumbnails();
            }

            long startTime = System.currentTimeMillis();
            for (ListIterator<ThumbnailRequest> it = fragment.getEventsViewModel().thumbnailRequests.listIterator(); it.hasNext();) {
                ThumbnailRequest thumbnailRequest = it.next();
                Thumbnail thumbnail =
                        IpCameraRecorderApp.getThumbnail(thumbnailRequest.cameraId, thumbnailRequest.eventTime);
                // status 0: image received, 2: loading failed
                if (thumbnail.status == 0) {
                    IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment",
                            "startThumbnailLoop: thumbnail " + thumbnailRequest.cameraId + ": " + thumbnailRequest.eventTime +
                                    " received: " + thumbnail.image.length);

                    // The found row is used only if it is a recording with the same camera and
                    // event time, so a header or a stale position never gets the image.
                    int position = fragment.getEventsViewModel().findPosition(thumbnailRequest.cameraId, thumbnailRequest.eventTime);
                    RecordingItem recordingItem = null;
                    if (position != -1) {
                        ListItem item = fragment.getEventsViewModel().items.get(position);
                        if (item.getViewType() == 2) {
                            recordingItem = (RecordingItem) item;
                            if (recordingItem.cameraId != thumbnailRequest.cameraId || recordingItem.recording.eventTime != thumbnailRequest.eventTime) {
                                recordingItem = null;
                            }
                        }
                    }

                    if (recordingItem != null) {
                        recordingItem.thumbnail = thumbnail.image;
                    }
                    // Removing through the iterator is required while iterating; removing straight
                    // from the list would throw ConcurrentModificationException.
                    it.remove();
                    fragment.getAdapter().notifyItemChanged(fragment.getEventsViewModel().findPosition(thumbnailRequest.cameraId, thumbnailRequest.eventTime));
                } else if (thumbnail.status == 2) {
                    IpCameraRecorderApp.log(Log.ERROR, "EventListFragment", "startThumbnailLoop: error: " + thumbnailRequest.cameraId + ": " + thumbnailRequest.eventTime);
                    it.remove();
                }
                long elapsed = System.currentTimeMillis() - startTime;
                // The budget is measured from the start of the pass and checked after each
                // request, so one slow fetch can run past it; the rest continues after 10 ms.
                if (elapsed > 100) {
                    IpCameraRecorderApp.log(Log.WARN, "EventListFragment", "startThumbnailLoop - too long! " + elapsed);
                    fragment.getResumeHandler().postDelayed(this, 10);
                    return;
                }
            }
            // Requests still pending, with neither status 0 nor 2, are polled again after 10 ms.
            if(!fragment.getEventsViewModel().thumbnailRequests.isEmpty()) {
                fragment.getResumeHandler().postDelayed(this, 10);
                return;
            }
        }
        fragment.getResumeHandler().postDelayed(this, 100);
    }
}
