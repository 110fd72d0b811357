/*
 * Adapts the view model's flat item list to a RecyclerView with two row kinds: type 1 day headers
 * and type 2 recordings. Tapping a header's button expands or collapses that day. It moves the
 * day's rows between viewModel.items and the day group's hiddenItems, shifts the offsets of other
 * groups, rebuilds eventPositions and dispatches a DiffUtil result to the host's adapter. A
 * recording row shows its thumbnail when the bytes are present; otherwise it queues a
 * ThumbnailRequest in the view model for the host to serve. Tapping a recording row opens
 * EventPlayerActivity at the event time.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EventListAdapter extends RecyclerView.Adapter {

    public final ThumbnailRequestHandler thumbnailHandler;
    /**
     * Passed to every bound holder; its runtime type decides which host-specific steps a header
     * toggle takes.
     */
    public final EventItemClickHandler clickHandler;
    public final EventListViewModel viewModel;
    /**
     * Chooses the large event layout; only read in onCreateViewHolder, so a change affects only
     * holders created afterwards.
     */
    public boolean largeItems;

    /**
     * Carries no methods; the code here only tests it with instanceof and requires it to be
     * non-null on click.
     */
    public interface EventItemClickHandler {}

    // The host of the list, whose thumbnail loop (ThumbnailLoader) serves the requests
    public interface ThumbnailRequestHandler {
        EventListViewModel getEventsViewModel();

        EventListAdapter getAdapter();

        Handler getResumeHandler();

        void requestThumbnails();
    }

    public EventListAdapter(EventListViewModel viewModel, boolean largeItems, EventItemClickHandler clickHandler, ThumbnailRequestHandler thumbnailHandler) {
        this.viewModel = viewModel;
        this.largeItems = largeItems;
        this.clickHandler = clickHandler;
        this.thumbnailHandler = thumbnailHandler;
    }

    @Override
    public int getItemCount() {
        // Counts the visible rows, headers included; collapsed events sit in their group's
        // hiddenItems and are not counted.
        return this.viewModel.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item decides its row kind: 1 for a date header, 2 for a RecordingItem.
        return this.viewModel.items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseEventViewHolder)holder).bind(this.viewModel.items.get(position), this.clickHandler, this.thumbnailHandler);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EventListAdapter.BaseEventViewHolder holder;
        switch(viewType) {
            case 1:
                View dateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_date_item, parent, false);
                holder = new EventListAdapter.DateHeaderViewHolder(dateView);
                break;
            case 2:
                // largeItems picks between the two event layouts; both must provide the view ids
                // that EventViewHolder looks up.
                View eventView = LayoutInflater.from(parent.getContext()).inflate(this.largeItems ? R.layout.event_list_event_item_large : R.layout.event_list_event_item, parent, false);
                holder = new EventListAdapter.EventViewHolder(eventView);
                break;
            default:
                holder = null;
        }

        return holder;
    }

    public abstract class BaseEventViewHolder extends RecyclerView.ViewHolder {
        public BaseEventViewHolder(View view) {
            super(view);
        }

        public abstract void bind(ListItem item, EventItemClickHandler clickHandler, ThumbnailRequestHandler thumbnailHandler);
    }

    public class DateHeaderViewHolder extends EventListAdapter.BaseEventViewHolder {
        public final TextView countText;
        public final TextView dateText;
        public final ImageButton expandButton;

        public DateHeaderViewHolder(View view) {
            super(view);
            this.dateText = (TextView) view.findViewById(R.id.dateTextView);
            this.countText = (TextView) view.findViewById(R.id.countTextView);
            this.expandButton = (ImageButton) view.findViewById(R.id.expandImageButton);
        }

        @Override
        public void bind(ListItem item, final EventListAdapter.EventItemClickHandler clickHandler, final ThumbnailRequestHandler thumbnailHandler) {
            // Rows of type 1 are assumed to hold a DateHeaderItem; the click listener below
            // captures this instance.
            final DateHeaderItem header = (DateHeaderItem)item;
            this.dateText.setText(AppUtils.formatDay(header.timestamp));
            this.countText.setText(Integer.toString(header.count));
            // The icon shows the state the header had when bound; a toggle replaces the header
            // item so that the diff rebinds it.
            this.expandButton.setImageResource(header.expanded ? 2131230899 : 2131230901);
            this.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the fragment and EventListActivity both host this list
                    EventListFragment fragment = clickHandler instanceof EventListFragment ? (EventListFragment) clickHandler : null;
                    EventListViewModel eventsViewModel = thumbnailHandler.getEventsViewModel();
                    // Shallow copy taken before any change, so DiffUtil can compare the old order
                    // with the mutated list; diffing the live list against itself would report
                    // nothing.
                    List<ListItem> oldItems = new ArrayList<>(eventsViewModel.items);
                    Date day = header.timestamp;
                    boolean expand = !header.expanded;
                    IpCameraRecorderApp.log(Log.DEBUG, "EventListViewModel",
                            "showEvents: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day) + " - " + expand);
                    // dayGroups is keyed by the header's day timestamp in milliseconds, and a
                    // group for this day is required.
                    DayGroup group = eventsViewModel.dayGroups.get(day.getTime());
                    // offset is the index of the day's first event, with the header right before
                    // it: an offset of 5 puts the header at index 4.
                    int headerIndex = group.offset - 1;
                    // The header is replaced by a copy rather than changed in place because
                    // oldItems still references the original; mutating it would make both lists
                    // agree, and DiffUtil would not rebind the icon.
                    DateHeaderItem updatedHeader = new DateHeaderItem((DateHeaderItem) eventsViewModel.items.get(headerIndex));
                    updatedHeader.expanded = expand;
                    eventsViewModel.items.set(headerIndex, updatedHeader);
                    // EventListActivity loads a day's events when it is first shown
                    if (expand && group.count == 0 && clickHandler instanceof EventListActivity) {
                        ((EventListActivity) clickHandler).requestArchive(day.getTime(), AppUtils.endOfDay(day).getTime(), false);
                    }
                    // Number of positions the rows after this day move: plus or minus the group's
                    // count.
                    int shift;
                    if (expand) {
                        // Expanding puts the hidden rows back at offset and empties the store. For
                        // example, a count of 3 at offset 5 fills indices 5 to 7 and sets shift to
                        // +3.
                        eventsViewModel.items.addAll(group.offset, group.hiddenItems);
                        group.hiddenItems.clear();
                        shift = group.count;
                    } else {
                        LogHelper.log("Removing from " + group.offset + ", count ", group.count, Log.DEBUG,
                                "EventListViewModel");
                        // Collapsing copies rows offset through offset+count-1 into hiddenItems
                        // before clearing that sublist view, which removes them from items; in the
                        // reverse order the rows would be lost. With offset 5 and count 3, indices
                        // 5, 6 and 7 go and shift is -3.
                        group.hiddenItems.addAll(eventsViewModel.items.subList(group.offset, group.count + group.offset));
                        eventsViewModel.items.subList(group.offset, group.count + group.offset).clear();
                        shift = -group.count;
                    }
                    // groups of earlier days come after this one in the list, so their positions move
                    for (Map.Entry<Long, DayGroup> entry : eventsViewModel.dayGroups.entrySet()) {
                        // Only groups with an earlier day key move; this day's own group and the
                        // groups of later days keep their offsets.
                        if (entry.getKey().longValue() < day.getTime()) {
                            entry.getValue().offset += shift;
                        }
                    }
                    // Every event after the toggled day changed index, so the map from
                    // eventKey(cameraId, eventTime) to position is rebuilt from scratch over all
                    // type 2 rows; hidden rows get no entry.
                    eventsViewModel.eventPositions.clear();
                    for (int i = 0; i < eventsViewModel.items.size(); i++) {
                        ListItem listItem = eventsViewModel.items.get(i);
                        if (listItem.getViewType() == 2) {
                            RecordingItem recordingItem = (RecordingItem) listItem;
                            eventsViewModel.eventPositions.put(eventsViewModel.eventKey(recordingItem.cameraId, recordingItem.recording.eventTime), i);
                        }
                    }
                    // Diffs the snapshot against the new list and sends the resulting inserts,
                    // removals and changes to the host's adapter; fragment is null when an
                    // activity hosts the list.
                    DiffUtil.calculateDiff(new ItemDiffCallback(fragment, oldItems, eventsViewModel.items)).dispatchUpdatesTo(thumbnailHandler.getAdapter());
                }
            });
        }
    }

    public class EventViewHolder extends EventListAdapter.BaseEventViewHolder {
        public final TextView cameraNameText;
        public final TextView durationText;
        public final TextView eventText;
        public final ImageView thumbnailView;
        public final TextView timeText;
        public final ProgressBar waitingProgress;

        public EventViewHolder(View view) {
            super(view);
            this.timeText = (TextView) view.findViewById(R.id.timeTextView);
            this.eventText = (TextView) view.findViewById(R.id.eventTextView);
            this.durationText = (TextView) view.findViewById(R.id.durationTextView);
            this.cameraNameText = (TextView) view.findViewById(R.id.cameraNameTextView);
            this.thumbnailView = (ImageView) view.findViewById(R.id.thumbnailImageView);
            this.waitingProgress = (ProgressBar) view.findViewById(R.id.waitingProgressBar);
        }

        @Override
        public void bind(ListItem item, final EventListAdapter.EventItemClickHandler clickHandler, EventListAdapter.ThumbnailRequestHandler thumbnailHandler) {
            final RecordingItem recordingItem = (RecordingItem)item;
            String eventName;
            this.timeText.setText(AppUtils.formatTime(new Date(recordingItem.recording.eventTime)));
            // An eventTime of 0 is labelled as a plain recording, and any other value as a motion
            // event.
            if (recordingItem.recording.eventTime == 0L) {
                eventName = this.eventText.getContext().getString(R.string.event_type_recording);
            } else {
                eventName = this.eventText.getContext().getString(R.string.event_type_motion_detected);
            }

            this.eventText.setText(eventName);
            this.cameraNameText.setText(recordingItem.cameraName);
            this.durationText.setText(AppUtils.formatDuration(recordingItem.durationMs));
            byte[] thumbnail = recordingItem.thumbnail;
            if (thumbnail != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                this.thumbnailView.setImageBitmap(bitmap);
                this.thumbnailView.setVisibility(View.VISIBLE);
                this.waitingProgress.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the thumbnail's space in the layout while the spinner shows.
                this.thumbnailView.setVisibility(View.INVISIBLE);
                this.waitingProgress.setVisibility(View.VISIBLE);
                IpCameraRecorderApp.log(Log.DEBUG, "EventViewHolder", "Request thumbnail: " + recordingItem.recording.eventTime);
                int cameraId = recordingItem.cameraId;
                long eventTime = recordingItem.recording.eventTime;
                // The request is only queued in the view model, and the host's thumbnail loop
                // serves it. A new request is added on every bind while the thumbnail stays null.
                thumbnailHandler.getEventsViewModel().thumbnailRequests.add(new ThumbnailRequest(cameraId, eventTime));
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Throws NullPointerException when the adapter was built without a click
                    // handler; the handler is not used otherwise here.
                    Objects.requireNonNull(clickHandler);
                    IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "onEventItemClick: " + AppUtils.formatDateTime(recordingItem.recording.eventTime));
                    // The player receives the camera id, the recording duration and a start
                    // position equal to the event time.
                    Bundle bundle = new Bundle();
                    bundle.putInt("CAMERA_ID", recordingItem.cameraId);
                    bundle.putLong("DURATION_MS", recordingItem.durationMs);
                    bundle.putLong("POSITION_MS", recordingItem.recording.eventTime);
                    Intent intent = new Intent(view.getContext(), EventPlayerActivity.class);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
            });
        }
    }
}
