package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import f.b.c.l;
import f.o.b0;
import f.o.s;
import f.u.b.k_2;

import app.util.TimeUtils;
import app.ui.eventlist.DateItem;
import app.ui.eventlist.DateItemComparator;
import app.ui.eventlist.DayEvents;
import app.ui.eventlist.EventItem;
import app.ui.eventlist.EventItemComparator;
import app.ui.eventlist.EventListAdapter;
import app.ui.eventlist.EventListItem;
import app.ui.eventlist.EventListResumeTask;
import app.ui.eventlist.EventListViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class EventListActivity  extends l implements EventListAdapter.DateClickListener, EventListAdapter.EventClickListener {
    private static final String LOG_TAG = "EventListActivity";
    public static final String EXTRA_CAMERA_ID = "CAMERA_ID";
    public static final String EXTRA_POSITION_MS = "POSITION_MS";
    public EventListViewModel viewModel;
    public Parcelable layoutState = null;
    public boolean listLayout = false;
    public EventListAdapter adapter;
    public RecyclerView recyclerView;
    public int cameraId = -1;
    public long positionMs = -1;
    public final Handler archiveHandler = new Handler();
    public final Handler resumeHandler = new Handler();
    public static final int initialIndex = 0;

    @Override
    public boolean P() {
        onBackPressed();
        return true;
    }

    public final void loadThumbnails() {
        if (cameraId != -1) {
            IpCameraRecorderApp.getThumbnail(cameraId, 0);
        } else {
            for (IpCamera ipCamera : IpCameraRecorderApp.cameras) {
                IpCameraRecorderApp.getThumbnail(ipCamera.cameraId, 0);
            }
        }
    }

    public final void requestArchive(long startMs, long stopMs, boolean eventsMode) {
        IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "requestArchive: " + startMs + " - " + stopMs + " - " + eventsMode);
        final List<Integer> cameraIds = new ArrayList<>();
        if (cameraId != -1) {
            cameraIds.add(cameraId);
        } else {
            for (IpCamera ipCamera : IpCameraRecorderApp.cameras) {
                cameraIds.add(ipCamera.cameraId);
            }
        }
        if (cameraIds.isEmpty()) {
            return;
        }

        IpCameraRecorderApp.showProgressDialog(this, "", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                archiveHandler.removeCallbacksAndMessages(null);
                boolean visibleError = false;
                if (eventsMode) {
                    finish();
                } else {
                    DayEvents day = viewModel.days.get(startMs);
                    if (day != null) {
                        DateItem date = (DateItem) viewModel.items.get(day.position - 1);
                        date.expanded = false;
                        date.error = visibleError;
                    }
                    adapter.a.b();
                }
            }
        });
        archiveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ListIterator<Integer> iterator = cameraIds.listIterator();
                while(iterator.hasNext()){
                    int cameraId = iterator.next();
                    boolean finished = true;

                    IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "requestCameraArchive: " + cameraId + ": " + startMs + " - " + stopMs + " - " + eventsMode);
                    Archive archiveSet = IpCameraRecorderApp.getArchiveSet(cameraId, startMs, stopMs, eventsMode);
                    switch (archiveSet.status) {
                        case 0:
                            Recording[] recordings = archiveSet.recordings;
                            if (recordings.length > 0) {
                                if (eventsMode) {
                                    // add a date item for every new day that has recordings
                                    Date positionDay = TimeUtils.Dates.startOfDay(new Date(positionMs));
                                    for (Recording recording : recordings) {
                                        Date day = TimeUtils.Dates.startOfDay(new Date(recording.start));
                                        long dayMs = day.getTime();
                                        if (!viewModel.days.containsKey(dayMs)) {
                                            viewModel.days.put(dayMs, new DayEvents());
                                            boolean isPositionDay = dayMs == positionDay.getTime();
                                            viewModel.items.add(new DateItem(day, isPositionDay));
                                            viewModel.itemsLiveData.h(viewModel.items);
                                        }
                                    }
                                    Collections.sort(viewModel.items, new DateItemComparator(viewModel));
                                    // a day's events start right after its date item
                                    int index = 0;
                                    while (index < viewModel.items.size()) {
                                        DateItem dateItem = (DateItem) viewModel.items.get(index);
                                        DayEvents dayEvents = viewModel.days.get(dateItem.date.getTime());
                                        index++;
                                        dayEvents.position = index;
                                    }
                                } else {
                                    viewModel.itemToScroll = -1;
                                    String cameraName = IpCameraRecorderApp.getCamera(cameraId)
                                            .getCameraName(IpCameraRecorderApp.getAppContext());
                                    DayEvents dayEvents = viewModel.days.get(startMs);
                                    if (dayEvents != null) {
                                        int oldSize = dayEvents.events.size();
                                        for (Recording recording : recordings) {
                                            if (recording.eventTime > 0) {
                                                long duration = recording.stop - recording.start;
                                                dayEvents.events.add(new EventItem(recording, duration, cameraId, cameraName));
                                            }
                                        }
                                        Collections.sort(dayEvents.events, new EventItemComparator(viewModel));
                                        int addedCount = dayEvents.events.size() - oldSize;
                                        // replace the day's old events in the list with the sorted ones
                                        viewModel.items.subList(dayEvents.position, oldSize + dayEvents.position).clear();
                                        viewModel.items.addAll(dayEvents.position, dayEvents.events);
                                        // scroll to the last event that is not older than the requested position
                                        int index = dayEvents.position;
                                        while (index < dayEvents.events.size() + dayEvents.position
                                                && ((EventItem) viewModel.items.get(index)).recording.eventTime >= positionMs) {
                                            viewModel.itemToScroll = index;
                                            index++;
                                        }
                                        // shift the positions of the earlier days
                                        for (Map.Entry<Long, DayEvents> entry : viewModel.days.entrySet()) {
                                            if (entry.getKey() < startMs) {
                                                entry.getValue().position += addedCount;
                                            }
                                        }
                                        viewModel.itemsLiveData.h(viewModel.items);
                                    } else {
                                        IpCameraRecorderApp.log(Log.ERROR, "EventListViewModel",
                                                "addEvents: day does not exists in map: " + startMs + " - " + TimeUtils.Dates.toDateString(startMs));
                                    }
                                }
                            }
                            break;
                        case 1:
                            // request this camera again on the next run
                            finished = false;
                            break;
                        case 2:
                            IpCameraRecorderApp.hideProgressDialog();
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
                    IpCameraRecorderApp.hideProgressDialog();
                    if (eventsMode) {
                        boolean todayExists = viewModel.days.get(TimeUtils.Dates.startOfDay(new Date()).getTime()) != null;
                        if (todayExists) {
                            // request the events of the day at the requested position
                            Date positionDate = new Date(positionMs);
                            requestArchive(TimeUtils.Dates.startOfDay(positionDate).getTime(), TimeUtils.Dates.endOfDay(positionDate).getTime(), false);
                        }
                    } else {
                        positionMs = -1;
                        if (layoutState != null) {
                            recyclerView.getLayoutManager().z0(layoutState);
                            layoutState = null;
                        }
                    }
                } else {
                    archiveHandler.postDelayed(this, 100);
                }
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.setupActivity(this);

        setTitle(R.string.event_list_title);
        L().n(true);
        L().o(true);
        setContentView(R.layout.activity_event_list);

        viewModel = new b0(this).a(EventListViewModel.class);
        viewModel.itemsLiveData.d(this, eventsObserver);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        cameraId = extras.getInt(EXTRA_CAMERA_ID, -1);
        positionMs = extras.getLong(EXTRA_POSITION_MS, -1);
        IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG,
                "Camera ID: " + cameraId + ", position: " + positionMs + " - " + TimeUtils.Dates.toDateString(positionMs));
        boolean started = viewModel.archiveRequested;
        viewModel.archiveRequested = true;
        if (!started) {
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
            listLayout = !listLayout;
            adapter.listLayout = listLayout;
            Parcelable state = recyclerView.getLayoutManager().A0(); //save recyclerview state
            recyclerView.setAdapter(adapter);
            recyclerView.getLayoutManager().z0(state); // restore recyclerview state
            item.setIcon(listLayout ? R.drawable.ic_action_list : R.drawable.ic_action_calendar_view_day);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeHandler.removeCallbacksAndMessages(null);
        loadThumbnails();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeHandler.postDelayed(new EventListResumeTask(this), 100);
    }

    public s<List<EventListItem>> eventsObserver = new s() {
        @Override
        public void a(Object _items) {
            List<EventListItem> items = (List<EventListItem>)_items;
            IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "Observer:onChanged: " + items.size() + ". itemToScroll: " + viewModel.itemToScroll);
            adapter = new EventListAdapter(items, listLayout, EventListActivity.this, EventListActivity.this);
            recyclerView = (RecyclerView)findViewById(R.id.eventListView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(EventListActivity.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new k_2());
            recyclerView.setAdapter(adapter);
            if (viewModel.itemToScroll != -1) {
                recyclerView.k0(viewModel.itemToScroll);
                viewModel.itemToScroll = -1;
            }
        }
    };

}
