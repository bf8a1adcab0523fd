/*
 * Binds a list of LastChat rows to item_channel views: Picasso loads each row's photo URL, and the
 * row also shows the name and last message. A tap stores the row in Base.lastChat and starts
 * ChatroomActivity, so the chat screen learns which chat to open from that shared field, not from
 * the Intent.
 */
package com.zenroro.lukin.lg2.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenroro.lukin.lg2.ChatroomActivity;
import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.CircleImageView;
import com.zenroro.lukin.lg2.Utils.LastChat;

import java.util.List;

/**
 * The chat list: one row per chat with the other user's photo, name and the last message. A tap
 * opens that chat.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. Changes the caller makes to this list show once the adapter
     * is told to refresh, and getItemCount follows its size.
     */
    private List<LastChat> chatList;
    private Context ctx;

    public ChannelAdapter(List<LastChat> chatList, Context ctx) {
        this.chatList = chatList;
        this.ctx = ctx;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView photo;
        public TextView name;
        public TextView message;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.channelphoto);
            name = itemView.findViewById(R.id.channelname);
            message = itemView.findViewById(R.id.channelmessage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture this row's chat. The listener is set again on
        // each bind, so a recycled holder opens the row it now shows.
        final LastChat chat = chatList.get(position);
        Picasso.get().load(chat.getUrl()).into(holder.photo);
        holder.name.setText(chat.getFromname());
        holder.message.setText(chat.getLastmessage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ChatroomActivity reads Base.lastChat as it is built.
                Base.lastChat = chat;
                ctx.startActivity(new Intent(ctx, ChatroomActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }
}
