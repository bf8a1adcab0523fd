/*
 * Stand-in for chatkit, which no registry here serves: the rows of a MessagesList, newest first.
 * A row shows the message's text, or its picture for an image message; the sender's own messages
 * stand at the right, the others' at the left. Showing the oldest row asks for older messages once
 * for each number of rows.
 */
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.Row> {
    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView list;
    private OnMessageLongClickListener<MESSAGE> longClickListener;
    private OnLoadMoreListener loadMoreListener;
    private int page;
    private int loadedAt = -1;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /**
     * Adds the newest message.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && list != null) {
            list.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages behind the oldest; reverse when they come oldest first.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        longClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        list = recyclerView;
    }

    /**
     * Unlike chatkit, which chooses separate incoming and outgoing layouts for text and image
     * messages by view type and adds date headers, this stub gives every item the same plain row.
     */
    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        final MESSAGE message = items.get(position);
        boolean own = message.getUser().getId().equals(senderId);
        String url = message instanceof MessageContentType.Image ? ((MessageContentType.Image) message).getImageUrl() : null;
        row.layout.setGravity(own ? Gravity.END : Gravity.START);
        row.text.setBackgroundColor(own ? 0xFFBBDEFB : 0xFFEEEEEE);
        row.text.setVisibility(url == null ? View.VISIBLE : View.GONE);
        row.image.setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url == null) {
            row.text.setText(message.getText());
        } else {
            imageLoader.loadImage(row.image, url);
        }
        row.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onMessageLongClick(message);
                }
                return true;
            }
        });
        // Unlike chatkit, which asks for more from a scroll listener as the list nears its end,
        // this stub asks when the oldest row is bound. loadedAt keeps that to one call for each
        // item count: with 20 items, binding row 19 calls onLoadMore(1, 20); binding it again
        // calls nothing until addToEnd grows the list.
        if (position == items.size() - 1 && loadMoreListener != null && loadedAt != items.size()) {
            loadedAt = items.size();
            loadMoreListener.onLoadMore(++page, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final LinearLayout layout;
        final TextView text;
        final ImageView image;

        Row(LinearLayout layout) {
            super(layout);
            this.layout = layout;
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(16, 8, 16, 8);
            text = new TextView(layout.getContext());
            text.setTextColor(Color.BLACK);
            text.setPadding(16, 8, 16, 8);
            image = new ImageView(layout.getContext());
            image.setAdjustViewBounds(true);
            image.setMaxHeight(400);
            layout.addView(text);
            layout.addView(image, new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
