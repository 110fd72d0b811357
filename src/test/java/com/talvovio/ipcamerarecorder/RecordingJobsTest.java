/*
 * Exercises the recording features end to end under Robolectric. Most tests open a loopback server
 * socket, add it as a camera through IpCameraRecorderApp, turn on motion recording and wait in
 * real time until the archive holds enough finished events. They then build an activity and check
 * both what the user sees and the playback position the core reports. The usual order is
 * addCamera, recordMotion, waitEvents, then open a screen, because waitEvents switches motion off
 * and waits for recordingState 0, so the archive stops changing under the assertions. waitFor
 * mixes main-looper idling with Thread.sleep so that posted UI work and the core's own threads
 * both make progress.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvovio.cameracloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recordings jobs as a user runs them, on recordings that the core stand-in makes from a camera added
 * by host (a socket opened here); the stand-in camera's picture is set to move every 3 s so that motion
 * comes soon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingJobsTest {
    /**
     * Loopback listener whose port becomes the camera address in addCamera;
     * eventDirectionsAndDayEdges swaps in a second socket for a while to get a second camera at a
     * different address.
     */
    ServerSocket host;

    @Before
    public void openHost() throws Exception {
        host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void closeHost() throws Exception {
        // Runs after every test, even a failed one, so the port is always released.
        host.close();
    }

    // Runs the app's main looper while the stand-in's real time goes by
    static void waitFor(String what, BooleanSupplier done) throws Exception {
        // The condition is checked before each round, so one that already holds costs nothing; at
        // most 300 rounds give about 30 s of real time and 30 s of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // idleFor only moves the main looper's clock and runs due tasks; it cannot hurry work
            // on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sleep gives real time to the core's threads, whose state the conditions read.
            Thread.sleep(100);
        }
        // A final check after the loop, so a timeout fails with the message what.
        assertTrue(what, done.getAsBoolean());
    }

    // Adds a camera by host as DiscoveredCameraListActivity does, and waits for its picture
    int addCamera() throws Exception {
        IpCameraRecorderApp.startDiscoverIp("127.0.0.1:" + host.getLocalPort(), 0, "", "", true);
        // Exactly one discovered camera is expected, and index 0 is taken as the one just found.
        waitFor("found", () -> IpCameraRecorderApp.getCameraSet(2, 0, -1).length == 1);
        int id = IpCameraRecorderApp.getCameraSet(2, 0, -1)[0].cameraId;
        IpCameraRecorderApp.addNewCamera(id);
        IpCameraRecorderApp.refreshCameraList();
        // errorCode 0 on channel 0 is the sign that pictures are arriving; if that never happens
        // the test fails with "live" after about 30 s.
        waitFor("live", () -> IpCameraRecorderApp.getImageParams(id, 0).errorCode == 0);
        return id;
    }

    // Motion recording on, as the camera's recording settings set it
    static void recordMotion(int id) {
        // Read, change and write back, so motion fields not set here keep their values.
        MotionConfig motion = IpCameraRecorderApp.getMotionConfig(id);
        motion.enable = true;
        motion.maintainMs = 2000;
        IpCameraRecorderApp.setMotionConfig(id, motion);
        // The cams entry exists only after addCamera, so this must run after it.
        TalvoVioCore.cams.get(id).moveSec = 3;
    }

    static List<Recording> events(int id) {
        List<Recording> events = new ArrayList<>();
        // Queries the whole archive from time 0 to now. An event recording has a positive
        // eventTime, while a plain recording has 0 (as recordAllThenMotionEvents asserts), so the
        // filter keeps only events.
        for (Recording r : IpCameraRecorderApp.getArchiveSet(id, 0, System.currentTimeMillis(), false).recordings) {
            if (r.eventTime > 0) {
                events.add(r);
            }
        }
        return events;
    }

    // Motion off once count events have lasted a while, then the recorded events (one more may have begun)
    static List<Recording> waitEvents(int id, int count) throws Exception {
        // The count-th event (index count - 1) must exist and be at least 1000 ms long; for
        // example, with count 2 the second event must span stop - start >= 1000. Each check reads
        // the archive again.
        waitFor(count + " events", () -> events(id).size() >= count
                && events(id).get(count - 1).stop - events(id).get(count - 1).start >= 1000);
        MotionConfig motion = IpCameraRecorderApp.getMotionConfig(id);
        // Switching motion off and waiting for recordingState 0 closes the last event, so callers
        // get final stop times; the list may hold more than count events.
        motion.enable = false;
        IpCameraRecorderApp.setMotionConfig(id, motion);
        waitFor("closed", () -> IpCameraRecorderApp.getImageParams(id, 0).recordingState == 0);
        return events(id);
    }

    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Breadth-first search: child fragments are appended to the list being walked, and the
        // loop rereads its size, so they are visited too. It returns the first match in that
        // order, or null.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i)))
                return type.cast(all.get(i));
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    static Intent started(Activity activity, Class<?> type) {
        // Drains the started-activity queue until an intent for type turns up; intents before it
        // are consumed and lost, and null means none matched.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            if (intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        return null;
    }

    // Job 1: record all from the camera list's menu, off again; motion marks events
    @Test
    public void recordAllThenMotionEvents() throws Exception {
        int id = addCamera();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraListFragment list = find(main, CameraListFragment.class);
        // The first selection of action_record starts recording, and the wait on recordingState 1
        // confirms it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        waitFor("recording", () -> IpCameraRecorderApp.getImageParams(id, 0).recordingState == 1);
        // 1.5 s of real time gives the plain recording some length before the second selection
        // stops it (recordingState 0).
        Thread.sleep(1500);
        list.refreshCameras();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        waitFor("stopped", () -> IpCameraRecorderApp.getImageParams(id, 0).recordingState == 0);
        Recording[] plain = IpCameraRecorderApp.getArchiveSet(id, 0, System.currentTimeMillis(), false).recordings;
        // A single recording with eventTime 0: recording started from the menu is not an event.
        assertEquals(1, plain.length);
        assertEquals(0, plain[0].eventTime);
        assertTrue(IpCameraRecorderApp.getEventPos(id, plain[0].start, 2, 0) > plain[0].start);
        // with recordings and no event yet, the timeline shows the day's recording
        StandInCloud.status.premium = true;
        EventListFragment events0 = openEvents((MainActivity) main);
        // With no motion events yet, the event list shows its empty text.
        assertEquals(View.VISIBLE, events0.emptyTextView.getVisibility());
        RecordingsFragment recordings = find(main, RecordingsFragment.class);
        ((androidx.viewpager.widget.ViewPager) recordings.getView().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CameraListFragment timeline = (CameraListFragment) recordings.tabFragments[1];
        assertEquals(View.VISIBLE, timeline.archiveBrowser.getVisibility());
        assertEquals(1, timeline.archiveBrowser.archiveView.channels.get(0).recordings.length);
        assertSame(list.recyclerView.getAdapter(), list.adapter);

        // Motion recording starts only now, so the plain recording above stays separate from the
        // events.
        recordMotion(id);
        List<Recording> events = waitEvents(id, 2);
        // The first event's recording begins exactly at its event time.
        assertEquals(events.get(0).start, events.get(0).eventTime);
        // The second event starts after the first one stopped, so they are two separate
        // recordings.
        assertTrue(events.get(1).eventTime > events.get(0).stop);
    }

    // Job 2: the Recordings tab lists the events by day, newest first, with thumbnails; a day collapses;
    // items go compact; the timeline asks for premium, and has one row per camera with it
    @Test
    public void recordingsTabEventsAndTimeline() throws Exception {
        int id = addCamera();
        recordMotion(id);
        List<Recording> events = waitEvents(id, 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EventListFragment list = openEvents(main);
        // One DateHeaderItem then n RecordingItems, all on one day, newest first; for n = 2 the
        // list is [header(count 2), second event, first event].
        List<ListItem> items = list.eventsViewModel.items;
        int n = events.size();
        assertEquals(n + 1, items.size());
        assertEquals(n, ((DateHeaderItem) items.get(0)).count);
        // items[1] is the newest event and items[n] the oldest.
        assertEquals(events.get(n - 1).eventTime, items.get(1).getTimestamp());
        assertEquals(events.get(0).eventTime, items.get(n).getTimestamp());
        // Thumbnails load in the background, so the test waits for the first and the last row.
        waitFor("thumbnails", () -> ((RecordingItem) items.get(1)).thumbnail != null && ((RecordingItem) items.get(n)).thumbnail != null);
        // row() lays the RecyclerView out; position 1 is the newest event's row.
        assertEquals(View.VISIBLE, row(list.recyclerView, 1).findViewById(R.id.thumbnailImageView).getVisibility());
        assertEquals(Integer.toString(n), ((TextView) row(list.recyclerView, 0).findViewById(R.id.countTextView)).getText().toString());

        // The header's expand button collapses the day to the header alone and a second click
        // restores all n + 1 items, both synchronously.
        row(list.recyclerView, 0).findViewById(R.id.expandImageButton).performClick();
        assertEquals(1, list.eventsViewModel.items.size());
        row(list.recyclerView, 0).findViewById(R.id.expandImageButton).performClick();
        assertEquals(n + 1, list.eventsViewModel.items.size());
        // findPosition returns n for the oldest event, the last row.
        assertEquals(n, list.eventsViewModel.findPosition(id, events.get(0).eventTime));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout_list));
        // The list layout choice switches the adapter to compact items.
        assertFalse(list.adapter.largeItems);

        RecordingsFragment recordings = find(main, RecordingsFragment.class);
        // The TabLayout's first child is its tab strip, and the strip's child 1 is the timeline
        // tab.
        View timelineTab = ((LinearLayout) ((com.google.android.material.tabs.TabLayout) recordings.getView()
                .findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP at (5, 5) selects the tab; without premium this starts
        // PurchaseActivity.
        timelineTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(started(main, PurchaseActivity.class));

        StandInCloud.status.premium = true;
        // Called here only to lay the list out again and idle the looper for 1 s after premium
        // changes.
        row(list.recyclerView, 0);
        ((androidx.viewpager.widget.ViewPager) recordings.getView().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CameraListFragment timeline = (CameraListFragment) recordings.tabFragments[1];
        // The timeline tab reuses CameraListFragment in archive mode.
        assertTrue(timeline.archiveMode);
        assertEquals(View.VISIBLE, timeline.archiveBrowser.getVisibility());
        assertEquals(1, timeline.archiveBrowser.archiveView.channels.size());
        // The timeline opens at the newer event's time.
        assertEquals(events.get(1).eventTime, timeline.archiveBrowser.getPosition());
    }
    static CameraPreviewFragment archiveFragment(FragmentActivity activity) {
        // Looks only one level into child fragments; archiveMode tells the archive preview apart
        // from the live one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            for (Fragment g : f.getChildFragmentManager().getFragments())
                if (g instanceof CameraPreviewFragment && ((CameraPreviewFragment) g).archiveMode)
                    return (CameraPreviewFragment) g;
        return null;
    }

    static void touch(ArchiveView view, int action, float x, long downTime) {
        // The touch lands at the vertical middle of timelineRect, which is set only after the view
        // is laid out and drawn. Sharing downTime across down, move and up makes them one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, view.timelineRect.centerY(), 0));
    }

    // Job 3: one camera's recordings from its preview: the day timeline and its controls
    @Test
    public void cameraTimelineControls() throws Exception {
        int id = addCamera();
        recordMotion(id);
        List<Recording> events = waitEvents(id, 2);
        long first = events.get(0).eventTime, second = events.get(1).eventTime;
        // FRAGMENT 2 with POSITION_MS opens the camera's archive at the first event.
        Intent intent = new Intent().putExtra("CAMERA_ID", id).putExtra("FRAGMENT", 2).putExtra("POSITION_MS", first);
        FragmentActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, intent.setClassName(
                "com.talvovio.cameracloud", CameraPreviewActivity.class.getName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CameraPreviewFragment fragment = archiveFragment(preview);
        ArchiveBrowserView browser = fragment.archiveBrowserView;
        assertEquals(first, browser.getPosition());
        // The UI position and the core's playback position agree.
        assertEquals(first, IpCameraRecorderApp.playGetPos());
        // Both events appear on channel 0 of the day's timeline.
        assertEquals(2, browser.archiveView.channels.get(0).recordings.length);
        assertEquals(0, fragment.errorCode);

        browser.nextEventButton.performClick();
        assertEquals(second, browser.getPosition());
        browser.previousEventButton.performClick();
        assertEquals(first, browser.getPosition());
        // Next and previous step by 1000 ms: first, then first + 1000, then back to first.
        browser.nextButton.performClick();
        assertEquals(first + 1000, browser.getPosition());
        browser.previousButton.performClick();
        assertEquals(first, browser.getPosition());

        browser.playButton.performClick();
        assertTrue(browser.playing);
        // Real-time playback must move at least one second past the first event.
        waitFor("plays", () -> browser.getPosition() >= first + 1000);
        browser.playButton.performClick();
        assertFalse(browser.playing);
        long paused = IpCameraRecorderApp.playGetPos();
        Thread.sleep(300);
        // After pausing, the core position stays the same over 300 ms of real time.
        assertEquals(paused, IpCameraRecorderApp.playGetPos());

        ArchiveView timeline = browser.archiveView;
        // Width is exactly 480 and the height spec 0 is UNSPECIFIED, so the view picks its own
        // height. Layout and draw then compute timelineRect and the x-to-time mapping the touches
        // need.
        timeline.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        timeline.layout(0, 0, 480, timeline.getMeasuredHeight());
        timeline.draw(new Canvas(Bitmap.createBitmap(480, timeline.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        float x = timeline.timelineRect.centerX();
        long down = SystemClock.uptimeMillis();
        touch(timeline, MotionEvent.ACTION_DOWN, x, down);
        touch(timeline, MotionEvent.ACTION_UP, x, down);
        long tapped = timeline.xToTime(x);
        // A quick tap seeks both the browser and the core to the time under the finger.
        assertEquals(tapped, browser.getPosition());
        assertEquals(tapped, IpCameraRecorderApp.playGetPos());

        down = SystemClock.uptimeMillis();
        touch(timeline, MotionEvent.ACTION_DOWN, x, down);
        // Holding for 700 ms of looper time turns on scrolling; 300 ms more shrinks the visible
        // span, so the hold zooms in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(timeline.scrolling);
        long span = timeline.viewEnd - timeline.viewBegin;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(timeline.viewEnd - timeline.viewBegin < span);
        touch(timeline, MotionEvent.ACTION_UP, x, down);
        span = timeline.viewEnd - timeline.viewBegin;
        long begin = timeline.viewBegin;
        down = SystemClock.uptimeMillis();
        touch(timeline, MotionEvent.ACTION_DOWN, x, down);
        // A drag 120 px to the right moves viewBegin to earlier times while the span stays the
        // same: a pan, not a zoom.
        touch(timeline, MotionEvent.ACTION_MOVE, x + 60, down);
        touch(timeline, MotionEvent.ACTION_MOVE, x + 120, down);
        touch(timeline, MotionEvent.ACTION_UP, x + 120, down);
        assertTrue(timeline.viewBegin < begin);
        assertEquals(span, timeline.viewEnd - timeline.viewBegin);

        browser.timeField.performClick();
        androidx.appcompat.app.AlertDialog timeDialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) timeDialog.findViewById(R.id.numpicker_seconds)).setValue(0);
        timeDialog.findViewById(R.id.ok).performClick();
        assertEquals(0, (browser.getPosition() / 1000) % 60);

        browser.dateField.performClick();
        android.app.DatePickerDialog dateDialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Goes back one day from now; the dialog is set to that day and confirmed.
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        dateDialog.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        dateDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the dialog's callback runs before the position is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.isSameDay(day.getTime(), new Date(browser.getPosition())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the day reloads, channel 0 has no recordings, since all of them were made today.
        assertEquals(0, browser.archiveView.channels.get(0).recordings.length);

        boolean expanded = browser.expanded;
        browser.expandButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The expand button toggles expanded either way; only the change is checked.
        assertNotEquals(expanded, browser.expanded);
    }

    // Job 4: the event player plays the event from its start to its end, replays, seeks, goes full screen,
    // asks for premium to zoom; from a notification it finds the event's duration itself
    @Test
    public void eventPlayer() throws Exception {
        int id = addCamera();
        recordMotion(id);
        Recording event = waitEvents(id, 1).get(0);
        long duration = event.stop - event.start;
        Intent intent = new Intent().setClassName("com.talvovio.cameracloud", EventPlayerActivity.class.getName())
                .putExtra("CAMERA_ID", id).putExtra("POSITION_MS", event.eventTime).putExtra("DURATION_MS", -1L);
        EventPlayerActivity player = Robolectric.buildActivity(EventPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(duration, player.seekBar.getMax());
        assertEquals(View.VISIBLE, player.seekBar.getVisibility());
        // Playback runs in real time until it ends at eventTime + duration, with the seek bar
        // full.
        waitFor("ends", () -> !player.playbackState.playing);
        assertEquals(event.eventTime + duration, IpCameraRecorderApp.playGetPos());
        assertEquals(duration, player.seekBar.getProgress());

        // Play after the end starts over: playing again, with the position before the end.
        player.playButton.performClick();
        assertTrue(player.playbackState.playing);
        assertTrue(IpCameraRecorderApp.playGetPos() < event.eventTime + duration);
        // fromUser true makes this a user seek to 100 ms, and the core lands at or after eventTime
        // + 100.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 100, true);
        assertTrue(IpCameraRecorderApp.playGetPos() >= event.eventTime + 100);

        // Each end of a touch toggles the controls: the first hides them, the second shows them.
        player.cameraView.surfaceView.touchListener.onTouchEnd();
        assertEquals(View.GONE, player.controlsLayout.getVisibility());
        player.cameraView.surfaceView.touchListener.onTouchEnd();
        assertEquals(View.VISIBLE, player.controlsLayout.getVisibility());
        // Without premium the touch listener stays inactive for zoom, and PurchaseActivity has
        // been started.
        assertFalse(player.cameraView.surfaceView.touchListener.isActive());
        assertNotNull(started(player, PurchaseActivity.class));
    }

    // Job 5: full screen from the timeline, and back with its position and playing state
    @Test
    public void fullscreenFromTimeline() throws Exception {
        int id = addCamera();
        recordMotion(id);
        List<Recording> events = waitEvents(id, 2);
        Intent intent = new Intent().setClassName("com.talvovio.cameracloud", CameraPreviewActivity.class.getName())
                .putExtra("CAMERA_ID", id).putExtra("FRAGMENT", 2).putExtra("POSITION_MS", events.get(0).eventTime);
        FragmentActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CameraPreviewFragment fragment = archiveFragment(preview);
        // A tap on the archive picture starts FullscreenCameraActivity at the current position.
        fragment.onImageClick();
        Intent open = started(preview, FullscreenCameraActivity.class);
        assertEquals(events.get(0).eventTime, open.getLongExtra("POSITION_MS", -1));

        // Built from the same intent, so full screen starts where the preview was.
        FullscreenCameraActivity full = Robolectric.buildActivity(FullscreenCameraActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        full.archiveBrowser.nextEventButton.performClick();
        full.archiveBrowser.playButton.performClick();
        // Back is pressed at once, so the result holds the second event's exact time along with
        // IS_PLAYING true.
        full.onBackPressed();
        Intent result = shadowOf(full).getResultIntent();
        assertEquals(events.get(1).eventTime, result.getLongExtra("POSITION_MS", -1));
        assertTrue(result.getBooleanExtra("IS_PLAYING", false));

        // Request code 2 is passed as the preview would receive it; the result restores both
        // position and playing.
        fragment.onActivityResult(2, Activity.RESULT_OK, result);
        assertEquals(events.get(1).eventTime, fragment.archiveBrowserView.getPosition());
        assertTrue(fragment.archiveBrowserView.playing);
    }
    static EventListFragment openEvents(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_action_recordings);
        shadowOf(Looper.getMainLooper()).idle();
        EventListFragment list = find(main, EventListFragment.class);
        // The progress bar may be null before the view exists; GONE means the first load is done.
        waitFor("listed", () -> list.progressBar != null && list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    // The list's row at an adapter position once laid out and its animations are over
    static View row(RecyclerView view, int position) {
        // A fixed 480 x 2000 layout, 1 s of idling and finished animations give rows in their
        // final places. findViewHolderForAdapterPosition returns null for a row that is not laid
        // out, which would throw here.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        if (view.getItemAnimator() != null)
            view.getItemAnimator().endAnimations();
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    // Job 6: a pushed event_recorded brings the new events into the open event list
    @Test
    public void pushRefreshesTheList() throws Exception {
        int id = addCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventListFragment list = openEvents(main);
        EventListViewModel model = list.eventsViewModel;
        // No events exist before motion is on, so the list starts empty.
        assertEquals(0, model.items.size());

        recordMotion(id);
        int m = waitEvents(id, 1).size();
        // The data keys match what MessagingService reads for an event_recorded push; camera_id is
        // the id as text.
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("type", "event_recorded");
        data.put("title", "Motion");
        data.put("body", "Camera");
        data.put("camera_id", Integer.toString(id));
        // Robolectric creates the service so that onMessageReceived runs with a context.
        Robolectric.setupService(MessagingService.class).onMessageReceived(
                new com.google.firebase.messaging.RemoteMessage.Builder("app").setData(data).build());
        // m events give m + 1 items: one day header plus the events.
        waitFor("refreshed", () -> model.items.size() == m + 1);
        assertEquals(m, ((DateHeaderItem) model.items.get(0)).count);
        // The view model's day group holds the same count as the header.
        assertEquals(m, model.dayGroups.values().iterator().next().count);
    }

    // Job 7: the archive settings reach the core; clearing the archive asks first, and the list is empty after
    @Test
    public void settingsAndClearArchive() throws Exception {
        int id = addCamera();
        recordMotion(id);
        waitEvents(id, 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        androidx.preference.PreferenceFragmentCompat fragment = settings.settingsFragment;
        // Preferences hand over string values, as their editors do; the core config must show them
        // as 7, 100 and the folder path.
        fragment.findPreference("dayCnt").callChangeListener("7");
        fragment.findPreference("freeMB").callChangeListener("100");
        java.io.File folder = new java.io.File(settings.getCacheDir(), "archive");
        fragment.findPreference("archiveLocation").callChangeListener(folder.getPath());
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        assertEquals(7, config.archiveDayCnt);
        assertEquals(100, config.archiveFreeMB);
        assertEquals(folder.getPath(), config.archivePath);
        // Recording by hand must create files under folder/camera<id>, which proves the new path
        // is in use; list() is null while the folder is missing.
        IpCameraRecorderApp.record(id, true);
        waitFor("recorded there", () -> new java.io.File(folder, "camera" + id).list() != null
                && new java.io.File(folder, "camera" + id).list().length > 0);
        IpCameraRecorderApp.record(id, false);

        fragment.findPreference("clearArchive").performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IpCameraRecorderApp.getArchiveSet(id, 0, System.currentTimeMillis(), false).recordings.length > 1);
        fragment.findPreference("clearArchive").performClick();
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, IpCameraRecorderApp.getArchiveSet(id, 0, System.currentTimeMillis(), false).recordings.length);

        // A fresh MainActivity loads the now-empty archive and shows the empty text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventListFragment list = openEvents(main);
        assertEquals(0, list.eventsViewModel.items.size());
        assertEquals(View.VISIBLE, list.emptyTextView.getVisibility());
    }

    // Job 8: the older event list opens by its intent, lists the day's events, and a tap plays one
    @Test
    public void olderEventList() throws Exception {
        int id = addCamera();
        recordMotion(id);
        List<Recording> events = waitEvents(id, 2);
        Intent intent = new Intent().setClassName("com.talvovio.cameracloud", EventListActivity.class.getName())
                .putExtra("CAMERA_ID", id).putExtra("POSITION_MS", events.get(0).eventTime);
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
        int n = events.size();
        // The position's day is listed with its header and n events, newest first.
        waitFor("listed", () -> activity.viewModel.items.size() == n + 1);
        assertEquals(events.get(n - 1).eventTime, activity.viewModel.items.get(1).getTimestamp());
        assertEquals(events.get(0).eventTime, activity.viewModel.items.get(n).getTimestamp());
        // Laying out row 1 comes before the wait for its thumbnail.
        row(activity.recyclerView, 1);
        waitFor("thumbnails", () -> ((RecordingItem) activity.viewModel.items.get(1)).thumbnail != null);
        // Tapping the last row, the oldest event, starts the player with that event's time and its
        // length stop - start.
        row(activity.recyclerView, n).performClick();
        Intent play = started(activity, EventPlayerActivity.class);
        assertEquals(events.get(0).eventTime, play.getLongExtra("POSITION_MS", 0));
        assertEquals(events.get(0).stop - events.get(0).start, play.getLongExtra("DURATION_MS", 0));

        // the same events a day back, none today: opened at that day, it loads them
        synchronized (StandInArchive.class) {
            for (StandInArchive.Seg s : StandInArchive.segs) {
                s.start -= 86400000L;
                s.stop -= 86400000L;
                s.eventTime -= s.eventTime > 0 ? 86400000L : 0;
            }
        }
        // new Intent(intent) keeps CAMERA_ID and the class, and POSITION_MS is replaced by the
        // first event's time one day back.
        EventListActivity past = Robolectric.buildActivity(EventListActivity.class,
                new Intent(intent).putExtra("POSITION_MS", events.get(0).eventTime - 86400000L)).setup().get();
        waitFor("past day listed", () -> past.viewModel.items.size() == n + 1);
    }

    // The older event list without a position: a tap on today's header loads its events with their count, a second tap hides them
    @Test
    public void eventListDayHeader() throws Exception {
        int id = addCamera();
        recordMotion(id);
        int n = waitEvents(id, 1).size();
        Intent intent = new Intent().setClassName("com.talvovio.cameracloud", EventListActivity.class.getName()).putExtra("CAMERA_ID", id);
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
        // With no position, only today's header appears at first.
        waitFor("day", () -> activity.viewModel.items.size() == 1);
        row(activity.recyclerView, 0).findViewById(R.id.expandImageButton).performClick();
        // Expanding loads the day's events in the background, so the test waits for n + 1 items.
        waitFor("loaded", () -> activity.viewModel.items.size() == n + 1);
        assertEquals(Integer.toString(n), ((TextView) row(activity.recyclerView, 0).findViewById(R.id.countTextView)).getText().toString());
        row(activity.recyclerView, 0).findViewById(R.id.expandImageButton).performClick();
        // The second tap collapses the day at once.
        assertEquals(1, activity.viewModel.items.size());
    }

    // The list's order: newest day first, a day's header before its events, newest event first, then by camera
    @Test
    public void listOrder() {
        // day is today's midnight and before is yesterday's.
        long day = AppUtils.startOfDay(new Date()).getTime(), before = day - 86400000L;
        List<ListItem> items = new ArrayList<>();
        items.add(event(2, before + 5000));
        items.add(event(2, day + 1000));
        items.add(new DateHeaderItem(new Date(before)));
        items.add(event(1, day + 1000));
        items.add(event(1, day + 9000));
        items.add(new DateHeaderItem(new Date(day)));
        // Expected order: header(day), event(1, day+9000), event(1, day+1000), event(2, day+1000),
        // header(before), event(2, before+5000); the tie at day+1000 goes to camera 1 first.
        java.util.Collections.sort(items, new ListItemComparator(new EventListViewModel()));
        assertEquals(day, ((DateHeaderItem) items.get(0)).getDayStart());
        assertEquals(day + 9000, items.get(1).getTimestamp());
        assertEquals(1, ((RecordingItem) items.get(2)).cameraId);
        assertEquals(2, ((RecordingItem) items.get(3)).cameraId);
        assertEquals(before, ((DateHeaderItem) items.get(4)).getDayStart());
        assertEquals(before + 5000, items.get(5).getTimestamp());
    }

    static RecordingItem event(int camera, long time) {
        Recording r = new Recording();
        // Each test event starts at its event time and lasts 1000 ms.
        r.start = r.eventTime = time;
        r.stop = time + 1000;
        return new RecordingItem(r, 1000, camera, "c" + camera);
    }

    // Previous / next event across cameras in the all-cameras timeline, and jumps stay inside the shown day
    @Test
    public void eventDirectionsAndDayEdges() throws Exception {
        int a = addCamera();
        // The second socket is made host so that addCamera finds a new address; the first socket
        // is put back at the end so closeHost closes it.
        ServerSocket other = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ServerSocket first = host;
        host = other;
        int b = addCamera();
        recordMotion(a);
        recordMotion(b);
        waitEvents(a, 2);
        waitEvents(b, 2);
        List<Long> times = new ArrayList<>();
        for (int cam : new int[]{a, b})
            for (Recording r : events(cam))
                times.add(r.eventTime);
        // All event times of both cameras, sorted, so the jumps can be checked across cameras.
        java.util.Collections.sort(times);
        StandInCloud.status.premium = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openEvents(main);
        RecordingsFragment recordings = find(main, RecordingsFragment.class);
        ((androidx.viewpager.widget.ViewPager) recordings.getView().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CameraListFragment timeline = (CameraListFragment) recordings.tabFragments[1];
        ArchiveBrowserView browser = timeline.archiveBrowser;
        assertEquals(2, browser.archiveView.channels.size());
        // Ten ms after the second event: next reaches times[2], then previous goes to times[1] and
        // then times[0], whichever camera each belongs to.
        long middle = times.get(1) + 10;
        timeline.seekToDate(new Date(middle));
        browser.nextEventButton.performClick();
        assertEquals((long) times.get(2), browser.getPosition());
        browser.previousEventButton.performClick();
        assertEquals((long) times.get(1), browser.getPosition());
        browser.previousEventButton.performClick();
        assertEquals((long) times.get(0), browser.getPosition());

        // one camera's timeline: from the day before, nothing of today is reached by an event jump
        ArchivePlaybackController controller = new ArchivePlaybackController(a, times.get(0), false, new Recording[0],
                browser);
        // One ms before midnight of the events' day: the next-event jump stays put, while
        // stepForward still moves 1000 ms.
        long lastOfDayBefore = AppUtils.startOfDay(new Date(times.get(0))).getTime() - 1;
        browser.setPosition(lastOfDayBefore);
        controller.jumpToNextEvent();
        assertEquals(lastOfDayBefore, browser.getPosition());
        controller.stepForward();
        assertEquals(lastOfDayBefore + 1000, browser.getPosition());
        // One ms after the day's end: the previous-event jump also stays put.
        long firstOfDayAfter = AppUtils.endOfDay(new Date(times.get(0))).getTime() + 1;
        browser.setPosition(firstOfDayAfter);
        controller.jumpToPreviousEvent();
        assertEquals(firstOfDayAfter, browser.getPosition());
        // A minute after the last event of either camera, the jump lands on camera a's last event,
        // so this controller sees only its own camera.
        browser.setPosition(times.get(times.size() - 1) + 60000);
        controller.jumpToPreviousEvent();
        assertEquals(events(a).get(events(a).size() - 1).eventTime, browser.getPosition());
        other.close();
        host = first;
    }

    // The thumbnail queue keeps the newest ten requests, and fills the items as the pictures come
    @Test
    public void thumbnailQueue() throws Exception {
        int id = addCamera();
        recordMotion(id);
        List<Recording> events = waitEvents(id, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventListFragment list = openEvents(main);
        java.util.LinkedList<ThumbnailRequest> queue = list.eventsViewModel.thumbnailRequests;
        // The queue and the item's thumbnail are cleared so that only the requests below count.
        queue.clear();
        RecordingItem item = (RecordingItem) list.eventsViewModel.items.get(list.eventsViewModel.findPosition(id, events.get(0).eventTime));
        item.thumbnail = null;
        // Twelve requests: event times 1 to 11, then the real event.
        for (int i = 1; i <= 11; i++)
            queue.add(new ThumbnailRequest(id, i));
        queue.add(new ThumbnailRequest(id, events.get(0).eventTime));
        new ThumbnailLoader(list).run();
        // One run leaves ten with 3 at the head, so requests 1 and 2 were dropped.
        assertEquals(10, queue.size());
        assertEquals(3, queue.getFirst().eventTime);
        // The real request is served once the queue empties, filling the item's thumbnail.
        waitFor("served", queue::isEmpty);
        assertNotNull(item.thumbnail);
    }
}
