/*
 * Shows recorded events as a day-grouped list backed by EventListViewModel, for one camera or,
 * when no CAMERA_ID argument is given, for every known camera. On resume it starts a thumbnail
 * loop, registers a tick listener on the shared static refreshHandler and requests the archive
 * from one millisecond past the newest loaded timestamp up to now. Each tick repeats that request.
 * requestArchive polls each camera's archive every 100 ms until none is still in progress, merges
 * the recordings into the view model's item list and sends DiffUtil updates to the adapter. A
 * scroll timestamp is exchanged with other screens through the activity-scoped
 * NotificationViewModel.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class EventListFragment extends EmptyFragment implements
        EventListAdapter.EventItemClickHandler,
        EventListAdapter.ThumbnailRequestHandler {
    // Static variables
    public static final PlaybackTickHandler refreshHandler = new PlaybackTickHandler(Looper.getMainLooper());
    // Instance variables
    public EventListViewModel eventsViewModel;
    /**
     * This view model is scoped to the activity, so a posted timestamp survives switching between
     * fragments.
     */
    public NotificationViewModel timelineViewModel;
    public RecyclerView recyclerView;
    /**
     * Grid mode is the starting layout. The menu toggle flips it, and the value is handed to the
     * adapter as largeItems.
     */
    public boolean gridLayout = true;
    public ProgressBar progressBar;
    public TextView emptyTextView;
    public ConstraintLayout noRecordingsLayout;
    public LinearLayoutManager layoutManager;
    public EventListAdapter adapter;
    /**
     * Runs the archive poll loop. It is cleared at the start of every requestArchive and in
     * onDestroy, so a new request replaces any poll still queued.
     */
    public final Handler handler = new Handler();
    /**
     * Runs the thumbnail loop started in onResume; onPause clears it.
     */
    public final Handler resumeHandler = new Handler();

    @Override
    public EventListViewModel getEventsViewModel() {
        return eventsViewModel;
    }

    @Override
    public EventListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Handler getResumeHandler() {
        return resumeHandler;
    }

    /**
     * Requests the thumbnail of the selected camera, or of every camera when selectedCameraId is
     * -1, passing 0 as the second argument.
     */
    @Override
    public final void requestThumbnails() {
        if (eventsViewModel.selectedCameraId != -1) {
            IpCameraRecorderApp.getThumbnail(eventsViewModel.selectedCameraId, 0L);
        } else {
            for (IpCamera camera : IpCameraRecorderApp.cameras) {
                IpCameraRecorderApp.getThumbnail(camera.cameraId, 0L);
            }
        }
    }

    /**
     * Fetches recordings between startTime and endTime for each target camera by polling
     * getArchiveSet on the main handler. A camera whose archive status is 1 stays pending and is
     * polled again 100 ms later. Any other status removes it, and only status 0 adds recordings.
     * The start bound is also used to drop recordings whose eventTime falls before it.
     */
    public final void requestArchive(final long startTime, final long endTime) {
        IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "requestArchive: " + AppUtils.formatDateTime(startTime) +
                "(" + startTime + ") - " + AppUtils.formatDateTime(endTime) + " (" + endTime + ")");
        // Cancel any pending requests
        handler.removeCallbacksAndMessages(null);
        // Get camera IDs to request
        final List<Integer> pending = new ArrayList<>();
        if (eventsViewModel.selectedCameraId != -1) {
            pending.add(eventsViewModel.selectedCameraId);
        } else {
            for (IpCamera camera : IpCameraRecorderApp.cameras) {
                pending.add(camera.cameraId);
            }
        }
        // Show/hide no recordings layout
        noRecordingsLayout.setVisibility(pending.isEmpty() ? View.VISIBLE : View.GONE);
        // Exit if no pending requests
        if (pending.isEmpty()) {
            return;
        }
        // Determine if this is the initial load (empty adapter)
        final boolean initialLoad = adapter.getItemCount() == 0;
        // Show progress bar and hide recycler view during initial load
        if (initialLoad) {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Post a delayed request to load recordings
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ListIterator<Integer> i = pending.listIterator(); i.hasNext(); ) {
                    int cameraId = i.next();
                    Archive archive = IpCameraRecorderApp.getArchiveSet(cameraId, startTime, endTime, false);
                    boolean shouldRemove;
                    switch (archive.status) {
                        case 0:
                            if (archive.recordings.length > 0) {
                                // A snapshot of the list before merging. It is compared with the
                                // merged list by DiffUtil at the end.
                                List<ListItem> old = new ArrayList<>(eventsViewModel.items);
                                // Merge the new recordings into the list grouped by day
                                EventListViewModel viewModel = eventsViewModel;
                                Recording[] recordings = archive.recordings;
                                IpCameraRecorderApp.log(Log.DEBUG, "EventListViewModel",
                                        "addEvents: cameraId: " + cameraId + ", count: " + recordings.length);
                                String cameraName = IpCameraRecorderApp.getCameraById(cameraId)
                                        .getCameraName(IpCameraRecorderApp.getAppContext());
                                // Put back the items of collapsed days before sorting
                                for (DayGroup dayGroup : viewModel.dayGroups.values()) {
                                    // The header is swapped for a copy, so later count changes
                                    // touch only the copy and the header object held in old stays
                                    // unchanged for the diff.
                                    DateHeaderItem dayHeader = new DateHeaderItem(
                                            (DateHeaderItem) viewModel.items.get(dayGroup.offset - 1));
                                    viewModel.items.set(dayGroup.offset - 1, dayHeader);
                                    if (!dayHeader.expanded) {
                                        viewModel.items.addAll(dayGroup.offset, dayGroup.hiddenItems);
                                        dayGroup.hiddenItems.clear();
                                        for (Map.Entry<Long, DayGroup> entry : viewModel.dayGroups.entrySet()) {
                                            if (entry.getKey() < dayHeader.getDayStart()) {
                                                entry.getValue().offset += dayGroup.count;
                                            }
                                        }
                                    }
                                }
                                for (Recording recording : recordings) {
                                    // Only recordings whose eventTime is at or after startTime are
                                    // added; earlier ones returned for the range are dropped.
                                    if (recording.eventTime >= startTime) {
                                        viewModel.items.add(new RecordingItem(recording,
                                                recording.stop - recording.start, cameraId, cameraName));
                                    }
                                }
                                // Existing headers stay in the list through the sort, and the pass
                                // below inserts a header only for a day that has none yet.
                                Collections.sort(viewModel.items, new ListItemComparator(viewModel));
                                // Rebuild the day headers and their groups
                                viewModel.dayGroups.clear();
                                DateHeaderItem header = null;
                                DayGroup group = null;
                                long day = 0L;
                                // Walks the sorted list while tracking the current day. A header
                                // (type 1), or a recording (type 2) from a new day, closes the
                                // previous group by setting its count to the rows since its
                                // offset. It then opens a group whose offset is the index after
                                // the header. For example, recordings A1, A2 and B1 get headers
                                // inserted at 0 and 3, giving group A with offset 1 and count 2,
                                // and group B with offset 4 and count 1.
                                for (int index = 0; index < viewModel.items.size(); index++) {
                                    ListItem item = viewModel.items.get(index);
                                    int viewType = item.getViewType();
                                    if (viewType != 1) {
                                        if (viewType == 2) {
                                            long itemDay = ((RecordingItem) item).dayStart;
                                            if (itemDay != day) {
                                                if (group != null) {
                                                    header.count = group.count = index - group.offset;
                                                }
                                                header = new DateHeaderItem(new Date(itemDay));
                                                int next = index + 1;
                                                viewModel.items.add(index, header);
                                                group = new DayGroup();
                                                group.offset = next;
                                                viewModel.dayGroups.put(itemDay, group);
                                                IpCameraRecorderApp.log(Log.DEBUG, "EventListViewModel",
                                                        "Add day: " + AppUtils.formatDateTime(itemDay)
                                                                + ", offset: " + group.offset);
                                                // The inserted header pushed the current recording
                                                // to index + 1. Jumping there, plus the loop's own
                                                // increment, skips that recording, which already
                                                // belongs to the day just opened.
                                                index = next;
                                                day = itemDay;
                                            }
                                        }
                                    } else {
                                        day = ((DateHeaderItem) item).getDayStart();
                                        if (group != null) {
                                            header.count = group.count = index - group.offset;
                                        }
                                        header = (DateHeaderItem) item;
                                        group = new DayGroup();
                                        group.offset = index + 1;
                                        viewModel.dayGroups.put(day, group);
                                        IpCameraRecorderApp.log(Log.DEBUG, "EventListViewModel",
                                                "Add day: " + AppUtils.formatDateTime(day)
                                                        + ", offset: " + group.offset);
                                    }
                                }
                                if (group != null) {
                                    header.count = group.count = viewModel.items.size() - group.offset;
                                }
                                // This is read before collapsed days are hidden again, so index 1
                                // is the row after the first entry of the full list. Later
                                // requests start one millisecond after this value.
                                viewModel.latestTimestamp = viewModel.items.isEmpty() ? 0L
                                        : viewModel.items.get(1).getTimestamp();
                                // Hide the items of collapsed days again
                                for (DayGroup dayGroup : viewModel.dayGroups.values()) {
                                    DateHeaderItem dayHeader = (DateHeaderItem) viewModel.items.get(dayGroup.offset - 1);
                                    if (!dayHeader.expanded) {
                                        dayGroup.hiddenItems.addAll(viewModel.items.subList(dayGroup.offset,
                                                dayGroup.count + dayGroup.offset));
                                        viewModel.items.subList(dayGroup.offset, dayGroup.count + dayGroup.offset).clear();
                                        for (Map.Entry<Long, DayGroup> entry : viewModel.dayGroups.entrySet()) {
                                            if (entry.getKey() < dayHeader.getDayStart()) {
                                                entry.getValue().offset -= dayGroup.count;
                                            }
                                        }
                                    }
                                }
                                // Maps each recording still in the list to its index, keyed by
                                // eventKey of camera id and event time. Recordings hidden under a
                                // collapsed day get no entry.
                                viewModel.eventPositions.clear();
                                for (int index = 0; index < viewModel.items.size(); index++) {
                                    ListItem item = viewModel.items.get(index);
                                    if (item.getViewType() == 2) {
                                        RecordingItem recordingItem = (RecordingItem) item;
                                        viewModel.eventPositions.put(viewModel.eventKey(recordingItem.cameraId,
                                                recordingItem.recording.eventTime), index);
                                    }
                                }
                                // DiffUtil compares the snapshot with the merged list and sends
                                // insert, remove, move and change notifications to the adapter.
                                DiffUtil.calculateDiff(new ItemDiffCallback(EventListFragment.this, old,
                                        eventsViewModel.items)).dispatchUpdatesTo(adapter);
                            }
                            shouldRemove = true;
                            break;
                        // Status 1 keeps the camera pending for the next 100 ms retry.
                        case 1:
                            shouldRemove = false;
                            break;
                        case 2:
                            shouldRemove = true;
                            break;
                        // An unknown status is logged and the camera is dropped, so it does not
                        // keep the loop polling.
                        default:
                            IpCameraRecorderApp.log(Log.ERROR, "EventListFragment",
                                    "Unknown getArchiveSet status: " + archive.status);
                            shouldRemove = true;
                            break;
                    }
                    if (shouldRemove) {
                        i.remove();
                    }
                }
                // Check if there are still pending requests
                if (pending.isEmpty()) {
                    // Update UI
                    emptyTextView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    // This is reached only once no camera is pending. The empty text is shown when
                    // the adapter has no rows.
                    progressBar.setVisibility(View.GONE);
                    // Scroll to the first item and restore the item animator after the initial load
                    if (initialLoad) {
                        // The item animator is off while the list is shown at position 0, and it
                        // is restored by a separate post that runs in a later message on the
                        // looper.
                        recyclerView.setItemAnimator(null);
                        recyclerView.scrollToPosition(0);
                        recyclerView.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                            }
                        }, 0L);
                    }
                } else {
                    // Reposts this same runnable, which keeps the shrunken pending list and the
                    // original initialLoad flag.
                    handler.postDelayed(this, 100L);
                }
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "onCreate");
        Bundle args = this.getArguments();
        int cameraId;
        // A missing arguments bundle or CAMERA_ID key gives -1, which requestThumbnails and
        // requestArchive both treat as all cameras.
        if (args != null) {
            cameraId = args.getInt("CAMERA_ID", -1);
        } else {
            cameraId = -1;
        }
        // Initialize EventListViewModel with the selected camera ID
        eventsViewModel = new ViewModelProvider(this).get(EventListViewModel.class);
        eventsViewModel.selectedCameraId = cameraId;
        // Initialize timeline ViewModel
        androidx.fragment.app.FragmentActivity activity = requireActivity();
        timelineViewModel = new ViewModelProvider(activity).get(NotificationViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_event_list, menu);
        MenuItem item = menu.getItem(0);
        // The icon follows the current gridLayout value, with the same choice as in
        // onOptionsItemSelected.
        item.setIcon(gridLayout ? 2131230908 : 2131230883);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_layout_list) {
            return false; // Return false for other menu items
        }
        // Toggle between grid and list layout
        gridLayout = !gridLayout;
        adapter.largeItems = gridLayout;
        menuItem.setIcon(gridLayout ? 2131230908 : 2131230883);
        // Reset adapter to update layout
        Parcelable savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
        return true;
    }

    /**
     * Requests thumbnails once more and detaches the tick listener. It then posts the timestamp of
     * the first fully visible event with code 0, and finally saves the layout state for the next
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Remove all pending handler callbacks to avoid background work
        resumeHandler.removeCallbacksAndMessages(null);
        requestThumbnails();
        refreshHandler.listener = null;
        // When no row is fully visible the position is NO_POSITION (-1), findViewByPosition
        // returns null and nothing is posted.
        View firstVisibleView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
        int firstVisibleItemPosition = firstVisibleView == null ?
                -1 : layoutManager.getPosition(firstVisibleView);
        if (firstVisibleItemPosition != -1) {
            // Skip date headers to reach the first visible event
            List<ListItem> items = eventsViewModel.items;
            int index = firstVisibleItemPosition;
            // If the first visible row is a header (type 1), the loop steps forward to the row
            // after it. At the end of the list the last row is used, even if it is a header.
            while (items.get(index).getViewType() == 1) {
                if (index + 1 >= eventsViewModel.items.size()) {
                    break;
                }
                index++;
            }
            long timestamp = eventsViewModel.items.get(index).getTimestamp();
            timelineViewModel.postNotification(timestamp, 0);
        }
        eventsViewModel.savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    /**
     * Posts ThumbnailLoader after 100 ms, installs this fragment's tick listener on the shared
     * handler, restores the scroll position and requests any newer recordings.
     */
    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "onResume: events: " + eventsViewModel.items.size());
        IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "startThumbnailLoop");
        // Start the thumbnail loop
        resumeHandler.postDelayed(new ThumbnailLoader(this), 100L);
        // Register the tick listener
        refreshHandler.listener = new ThumbnailUpdateListener(this);
        NotificationViewModel.NotificationEvent event = timelineViewModel.notificationLiveData.getValue();
        long timestamp;
        int position = -1;
        // A stored event with a positive timestamp and a non-zero code takes priority over the
        // saved layout state. Events this fragment posts in onPause use code 0, so they never
        // trigger this. The scan runs upward from the end and stops at the last row whose
        // timestamp is not below the target. For example, with row timestamps 900, 500 and 100 and
        // a target of 400, it stops at index 1.
        if (event != null && (timestamp = event.timestamp) > 0 && event.code != 0) {
            // Find the last position whose timestamp is not before the requested one
            position = eventsViewModel.items.size() - 1;
            while (position >= 0 && eventsViewModel.items.get(position).getTimestamp() < timestamp) {
                position--;
            }
            if (position != -1) {
                IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "onResume: scroll to " + position);
                recyclerView.scrollToPosition(position);
            }
        }
        // The saved state is used once and then cleared.
        if (position == -1 && eventsViewModel.savedLayoutState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(eventsViewModel.savedLayoutState);
            eventsViewModel.savedLayoutState = null;
        }
        // Loads only recordings newer than the latest known one, up to the current time.
        requestArchive(eventsViewModel.latestTimestamp + 1L,
                new Date().getTime());
    }

    @Override
    public void startFadeIn() {

    }

    /**
     * The adapter gets the view model, the grid flag, and this fragment as both its click handler
     * and its thumbnail handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "onViewCreated");
        // Initialize progress bar and empty text view
        progressBar = (ProgressBar) view.findViewById(R.id.waitingProgressBar);
        emptyTextView = (TextView) view.findViewById(R.id.noEventsTextView);
        noRecordingsLayout = (ConstraintLayout) view.findViewById(R.id.noRecordingsLayout);
        // Initialize the EventListAdapter
        adapter = new EventListAdapter(eventsViewModel, gridLayout, this, this);
        // Initialize the event list RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.eventListView);
        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Attach an observer to the date timestamp for changes
        timelineViewModel.notificationLiveData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<NotificationViewModel.NotificationEvent>() {
            @Override public void onChanged(NotificationViewModel.NotificationEvent value) {
                NotificationViewModel.NotificationEvent event = (NotificationViewModel.NotificationEvent) value;
                if (event != null) {
                    IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment",
                            "Timestamp onChanged: " + AppUtils.formatDateTime(event.timestamp) +
                            ", page: " + event.code +
                            ", state: " + EventListFragment.this.getLifecycle().getCurrentState() + ", this: " + this + ", " + EventListFragment.this);
                }
            }
        });
        // This makes the fragment contribute the layout-toggle menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }
}
