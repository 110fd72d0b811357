/*
 * Shows a list of Message objects in a RecyclerView as chat rows, choosing the layout from each
 * message's sender value: 0 gives the user layout with an attachment icon, 1 the admin layout.
 * Both holders share a base that shows the content and a time, as hours and minutes for today and
 * with the full date otherwise. The adapter reads the list it was given on every call, so a caller
 * that changes that list must notify the adapter.
 */
package com.talvovio.ipcamerarecorder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Message> messages;

    public MessageAdapter(List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The sender value is used directly as the view type, so it must be 0 or 1 to match a case
        // in onCreateViewHolder.
        return messages.get(position).sender;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder messageViewHolder = null;
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_user_item, parent, false);
                messageViewHolder = new UserMessageViewHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_admin_item, parent, false);
                messageViewHolder = new AdminMessageViewHolder(view);
                break;
            }
        }
        return messageViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageViewHolder) holder).bind(messages.get(position));
    }

    /**
     * Both layouts must provide contentTextView and timeTextView, because the shared base looks
     * them up by id.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public TextView timeText;

        public MessageViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.contentTextView);
            timeText = view.findViewById(R.id.timeTextView);
        }

        public void bind(Message message) {
            contentText.setText(message.content);
            Date date = new Date(message.time);
            // A message from today shows only hour and minute, such as 09:05, while older ones put
            // year-month-day first; both use the default locale and time zone.
            if (AppUtils.isToday(date)) {
                timeText.setText(new SimpleDateFormat("HH:mm").format(date));
            } else {
                timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
            }
        }
    }

    public class UserMessageViewHolder extends MessageViewHolder {
        public ImageView attachmentImage;

        public UserMessageViewHolder(View view) {
            super(view);
            attachmentImage = view.findViewById(R.id.attachmentImageView);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);
            // Visibility is set on every bind because holders are recycled, so an earlier
            // message's icon state would otherwise carry over; GONE also removes the icon's space.
            attachmentImage.setVisibility(message.attachment ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds nothing to the base holder, so admin rows show only content and time.
     */
    public class AdminMessageViewHolder extends MessageViewHolder {
        public AdminMessageViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);
        }
    }
}
