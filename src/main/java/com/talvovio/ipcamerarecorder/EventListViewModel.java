package com.talvovio.ipcamerarecorder;

import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Event list state that outlives the fragment's views: the items by day, newest first
public class EventListViewModel extends ViewModel {
    // -1 for all cameras
    public int selectedCameraId = -1;
    public List<ListItem> items = new ArrayList<>();
    public final MutableLiveData<List<ListItem>> itemsLiveData = new MutableLiveData<>();
    // Day groups by the local start of their day
    public Map<Long, DayGroup> dayGroups = new HashMap<>();
    // Position in items of each event, by eventKey
    public Map<String, Integer> eventPositions = new HashMap<>();
    public long latestTimestamp = 0L;
    public Parcelable savedLayoutState;
    public LinkedList<ThumbnailRequest> thumbnailRequests = new LinkedList<>();
    public int itemToScroll = -1;
    public boolean archiveRequested = false;

    public String eventKey(int cameraId, long eventTime) {
        return cameraId + ":" + eventTime;
    }

    public int findPosition(int cameraId, long eventTime) {
        Integer position = eventPositions.get(eventKey(cameraId, eventTime));
        return position != null ? position : -1;
    }
}
