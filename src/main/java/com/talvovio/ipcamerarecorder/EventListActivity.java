/*
 * Shows recorded camera events grouped under day headers, for one camera when a camera ID extra is
 * given or for every known camera otherwise. On first creation it requests the whole archive in
 * events mode, which builds only one date header per day that has recordings. Once every camera
 * has answered, it requests the events of the day that holds the requested position and splices
 * them in under that day's header. Archive requests poll each pending camera on archiveHandler
 * every 100 ms while a cancellable progress dialog is shown. The list state lives in the view
 * model (items, dayGroups, eventPositions, itemToScroll), and each LiveData change rebuilds the
 * adapter.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class EventListActivity  extends AppCompatActivity implements EventListAdapter.EventItemClickHandler, EventListAdapter.ThumbnailRequestHandler {
    private static final String LOG_TAG = "EventListActivity";
    public static final String EXTRA_CAMERA_ID = "CAMERA_ID";
    public static final String EXTRA_POSITION_MS = "POSITION_MS";
    public EventListViewModel viewModel;
    /**
     * Saved RecyclerView layout state; when set, it is applied once after a day's events finish
     * loading and is then cleared.
     */
    public Parcelable layoutState = null;
    public boolean listLayout = false;
    public EventListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * -1 means no camera extra was given, so archive and thumbnail requests cover every camera in
     * IpCameraRecorderApp.cameras.
     */
    public int cameraId = -1;
    /**
     * Time in ms used to pick the day whose events are loaded after the headers and the event to
     * scroll to; it is reset to -1 once that day's events have loaded.
     */
    public long positionMs = -1;
    /**
     * Runs the archive polling runnable; its callbacks are removed on cancel and in onDestroy, so
     * polling stops with the dialog or the activity.
     */
    public final Handler archiveHandler = new Handler();
    public final Handler resumeHandler = new Handler();
    public static final int initialIndex = 0;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public EventListViewModel getEventsViewModel() {
        return viewModel;
    }

    @Override
    public EventListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Handler getResumeHandler() {
        return resumeHandler;
    }

    @Override
    public final void requestThumbnails() {
        // The second argument passed to getThumbnail is 0 in both branches.
        if (cameraId != -1) {
            IpCameraRecorderApp.getThumbnail(cameraId, 0);
        } else {
            for (IpCamera ipCamera : IpCameraRecorderApp.cameras) {
                IpCameraRecorderApp.getThumbnail(ipCamera.cameraId, 0);
            }
        }
    }

    /**
     * In events mode the range spans the archive and only day headers are built; otherwise startMs
     * must already be a key of dayGroups, since that day is looked up to receive the events.
     */
    public final void requestArchive(final long startMs, final long stopMs, final boolean eventsMode) {
        IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "requestArchive: " + startMs + " - " + stopMs + " - " + eventsMode);
        final List<Integer> cameraIds = new ArrayList<>();
        if (cameraId != -1) {
            cameraIds.add(cameraId);
        } else {
            for (IpCamera ipCamera : IpCameraRecorderApp.cameras) {
                cameraIds.add(ipCamera.cameraId);
            }
        }
        // With no cameras there is nothing to poll, so no dialog is shown.
        if (cameraIds.isEmpty()) {
            return;
        }

        IpCameraRecorderApp.showCancellableProgressDialog(this, "", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Polling stops first; in events mode the activity closes, otherwise the day's
                // header, found at offset - 1, is collapsed and its error flag cleared.
                archiveHandler.removeCallbacksAndMessages(null);
                if (eventsMode) {
                    finish();
                } else {
                    DayGroup day = viewModel.dayGroups.get(startMs);
                    if (day != null) {
                        DateHeaderItem date = (DateHeaderItem) viewModel.items.get(day.offset - 1);
                        date.expanded = false;
                        date.error = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Each run asks every pending camera once; cameras with a final answer are dropped from
        // cameraIds, and the runnable reposts itself until the list is empty.
        archiveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ListIterator<Integer> iterator = cameraIds.listIterator();
                while(iterator.hasNext()){
                    // Shadows the cameraId field: this is the camera being polled on this pass.
                    int cameraId = iterator.next();
                    boolean finished = true;

                    IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "requestCameraArchive: " + cameraId + ": " + startMs + " - " + stopMs + " - " + eventsMode);
                    Archive archiveSet = IpCameraRecorderApp.getArchiveSet(cameraId, startMs, stopMs, eventsMode);
                    // Status 0 carries recordings, 1 means not ready yet and 2 closes the dialog;
                    // every status except 1 removes the camera from the pending list.
                    switch (archiveSet.status) {
                        case 0:
                            Recording[] recordings = archiveSet.recordings;
                            if (recordings.length > 0) {
                                if (eventsMode) {
                                    // add a date item for every new day that has recordings
                                    Date positionDay = AppUtils.startOfDay(new Date(positionMs));
                                    for (Recording recording : recordings) {
                                        Date day = AppUtils.startOfDay(new Date(recording.start));
                                        long dayMs = day.getTime();
                                        if (!viewModel.dayGroups.containsKey(dayMs)) {
                                            viewModel.dayGroups.put(dayMs, new DayGroup());
                                            // Marks the header of the day that contains
                                            // positionMs.
                                            boolean isPositionDay = dayMs == positionDay.getTime();
                                            viewModel.items.add(new DateHeaderItem(day, isPositionDay));
                                            viewModel.itemsLiveData.setValue(viewModel.items);
                                        }
                                    }
                                    Collections.sort(viewModel.items, new ListItemComparator(viewModel));
                                    // a day's events start right after its date item
                                    int index = 0;
                                    // Every item is cast to DateHeaderItem, so this pass relies on
                                    // items holding only date headers, as in events mode. With
                                    // headers at indexes 0, 1 and 2, their day groups get offsets
                                    // 1, 2 and 3.
                                    while (index < viewModel.items.size()) {
                                        DateHeaderItem dateItem = (DateHeaderItem) viewModel.items.get(index);
                                        DayGroup dayEvents = viewModel.dayGroups.get(dateItem.timestamp.getTime());
                                        index++;
                                        dayEvents.offset = index;
                                    }
                                } else {
                                    // Reset so a scroll target is set only if one of this day's
                                    // events qualifies below.
                                    viewModel.itemToScroll = -1;
                                    String cameraName = IpCameraRecorderApp.findCameraById(cameraId)
                                            .getCameraName(IpCameraRecorderApp.getAppContext());
                                    DayGroup dayEvents = viewModel.dayGroups.get(startMs);
                                    if (dayEvents != null) {
                                        // the day's shown events are sorted again with the new ones
                                        dayEvents.hiddenItems.addAll(viewModel.items.subList(dayEvents.offset, dayEvents.count + dayEvents.offset));
                                        int oldSize = dayEvents.hiddenItems.size();
                                        for (Recording recording : recordings) {
                                            // Only recordings with an event time become list
                                            // items; each item's duration is stop minus start.
                                            if (recording.eventTime > 0) {
                                                long duration = recording.stop - recording.start;
                                                dayEvents.hiddenItems.add(new RecordingItem(recording, duration, cameraId, cameraName));
                                            }
                                        }
                                        Collections.sort(dayEvents.hiddenItems, new ListItemComparator(viewModel));
                                        // For example, offset 3 and count 2 copy items 3 and 4, so
                                        // oldSize is 2; three new events make hiddenItems 5 long
                                        // and addedCount 3.
                                        int addedCount = dayEvents.hiddenItems.size() - oldSize;
                                        // replace the day's old events in the list with the sorted ones
                                        viewModel.items.subList(dayEvents.offset, oldSize + dayEvents.offset).clear();
                                        viewModel.items.addAll(dayEvents.offset, dayEvents.hiddenItems);
                                        for (int i = 0; i < dayEvents.hiddenItems.size(); i++) {
                                            RecordingItem item = (RecordingItem) dayEvents.hiddenItems.get(i);
                                            // Stores each event's new list index, keyed by camera
                                            // and event time.
                                            viewModel.eventPositions.put(viewModel.eventKey(item.cameraId, item.recording.eventTime), dayEvents.offset + i);
                                        }
                                        // scroll to the last event that is not older than the requested position
                                        int index = dayEvents.offset;
                                        // The walk stops at the first event older than positionMs,
                                        // so itemToScroll ends on the last qualifying event before
                                        // it; with positionMs at -1 every event qualifies.
                                        while (index < dayEvents.hiddenItems.size() + dayEvents.offset
                                                && ((RecordingItem) viewModel.items.get(index)).recording.eventTime >= positionMs) {
                                            viewModel.itemToScroll = index;
                                            index++;
                                        }
                                        DateHeaderItem header = (DateHeaderItem) viewModel.items.get(dayEvents.offset - 1);
                                        // The header and the day group take the same new count,
                                        // and hiddenItems is emptied once the merge is done.
                                        header.count = dayEvents.count = dayEvents.hiddenItems.size();
                                        dayEvents.hiddenItems.clear();
                                        // shift the positions of the earlier days
                                        for (Map.Entry<Long, DayGroup> entry : viewModel.dayGroups.entrySet()) {
                                            if (entry.getKey() < startMs) {
                                                entry.getValue().offset += addedCount;
                                            }
                                        }
                                        // Publishing the list triggers eventsObserver, which
                                        // rebuilds the adapter and scrolls to itemToScroll.
                                        viewModel.itemsLiveData.setValue(viewModel.items);
                                    } else {
                                        IpCameraRecorderApp.log(Log.ERROR, "EventListViewModel",
                                                "addEvents: day does not exists in map: " + startMs + " - " + AppUtils.formatDateTime(startMs));
                                    }
                                }
                            }
                            break;
                        case 1:
                            // request this camera again on the next run
                            finished = false;
                            break;
                        case 2:
                            // The dialog closes at once, but the camera still counts as finished
                            // and is dropped.
                            IpCameraRecorderApp.dismissProgressDialog();
                            break;
                        default:
                            IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "Unknown getArchiveSet status: " + archiveSet.status);
                            break;
                    }
                    if (finished) {
                        iterator.remove();
                    }
                }

                if (cameraIds.isEmpty()) {
                    IpCameraRecorderApp.dismissProgressDialog();
                    if (eventsMode) {
                        // The position day's events are loaded only if that day has a header;
                        // otherwise only the headers are shown.
                        boolean positionDayExists = viewModel.dayGroups.get(AppUtils.startOfDay(new Date(positionMs)).getTime()) != null;
                        if (positionDayExists) {
                            // request the events of the day at the requested position
                            Date positionDate = new Date(positionMs);
                            requestArchive(AppUtils.startOfDay(positionDate).getTime(), AppUtils.endOfDay(positionDate).getTime(), false);
                        }
                    } else {
                        // With -1, later day loads choose the last event of the day as the scroll
                        // target.
                        positionMs = -1;
                        if (layoutState != null) {
                            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                            layoutState = null;
                        }
                    }
                } else {
                    // Some camera is still pending, so the same runnable polls the remaining list
                    // again in 100 ms.
                    archiveHandler.postDelayed(this, 100);
                }
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);

        setTitle(R.string.event_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_event_list);

        viewModel = new ViewModelProvider(this).get(EventListViewModel.class);
        viewModel.itemsLiveData.observe(this, eventsObserver);

        Bundle extras = getIntent().getExtras();
        // Without extras the activity closes before any archive request.
        if (extras == null) {
            finish();
            return;
        }

        cameraId = extras.getInt(EXTRA_CAMERA_ID, -1);
        positionMs = extras.getLong(EXTRA_POSITION_MS, -1);
        IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG,
                "Camera ID: " + cameraId + ", position: " + positionMs + " - " + AppUtils.formatDateTime(positionMs));
        // The view model outlives configuration changes, so archiveRequested keeps a recreated
        // activity from requesting the archive again.
        boolean started = viewModel.archiveRequested;
        viewModel.archiveRequested = true;
        if (!started) {
            // Events mode from time 0 up to now builds the day headers.
            requestArchive(0, new Date().getTime(), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_list, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        archiveHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_layout_list) {
            // Large items belong to the calendar layout and small ones to the list layout. Setting
            // the adapter again rebinds every row, and the saved layout state keeps the scroll
            // position across it.
            listLayout = !listLayout;
            adapter.largeItems = !listLayout;
            Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState(); //save recyclerview state
            recyclerView.setAdapter(adapter);
            recyclerView.getLayoutManager().onRestoreInstanceState(state); // restore recyclerview state
            item.setIcon(listLayout ? R.drawable.ic_action_list : R.drawable.ic_action_calendar_view_day);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending thumbnail loading is dropped, and thumbnails are then requested for the shown
        // camera or cameras.
        resumeHandler.removeCallbacksAndMessages(null);
        requestThumbnails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ThumbnailLoader receives this activity and starts 100 ms after resume.
        resumeHandler.postDelayed(new ThumbnailLoader(this), 100);
    }

    public Observer<List<ListItem>> eventsObserver = new Observer<List<ListItem>>() {
        @Override
        public void onChanged(List<ListItem> items) {
            IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "Observer:onChanged: " + items.size() + ". itemToScroll: " + viewModel.itemToScroll);
            // Every change builds a new adapter and layout manager, so the whole list is rebound;
            // itemToScroll is applied once and then reset to -1.
            adapter = new EventListAdapter(viewModel, !listLayout, EventListActivity.this, EventListActivity.this);
            recyclerView = (RecyclerView)findViewById(R.id.eventListView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(EventListActivity.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            if (viewModel.itemToScroll != -1) {
                recyclerView.scrollToPosition(viewModel.itemToScroll);
                viewModel.itemToScroll = -1;
            }
        }
    };

}
