/*
 * Builds the three home pages on demand: a live chat list read from the database, a page of three
 * area buttons that open FieldnoActivity, and a settings page with the profile photo, sign-out and
 * an external link. The chat page's child listener is kept in a field so destroyItem can detach it
 * when position 0 is torn down. Chat entries collect in a list local to that page, and every add,
 * change or retry rebuilds a ChannelAdapter over the whole list. Values shared with other screens
 * pass through static Base fields: the user id, the chosen area and the photo URL.
 */
package com.zenroro.lukin.lg2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.LoginActivity;
import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Sheet.FieldnoActivity;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.CircleImageView;
import com.zenroro.lukin.lg2.Utils.LastChat;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class MyPagerAdapter extends PagerAdapter {

    /**
     * Used to inflate layouts and start activities; HomeActivity passes itself, so new screens
     * start from its task.
     */
    private Context ctx;
    /**
     * The chat page's listener, removed when that page is destroyed.
     */
    private ChildEventListener chats;
    public MyPagerAdapter(Context ctx) {
        this.ctx = ctx;
    }
    @Override
    public int getCount() {
        // Fixed at three pages; positions 0..2 match the three tabs in HomeActivity.
        return 3;
    }

    public boolean isViewFromObject(View view, Object object) {
        // Each page's root view is also its key object, because instantiateItem returns the same
        // view it adds to the container.
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        // Adding one makes cases 1..3 match positions 0..2.
        switch (position + 1) {
            case 1:
                v = LayoutInflater.from(ctx).inflate(
                        R.layout.chatfrag, null);
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> tempname = new ArrayList<>();
                final ArrayList<LastChat> chatList = new ArrayList<>();
                final RecyclerView mRecyclerView = v.findViewById(R.id.channel);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
                // Reverse layout draws the last element of the list at the top, so entries
                // appended later appear above earlier ones.
                layoutManager.setReverseLayout(true);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutManager);
                // Ordered by timestamp, so on attach the existing chats arrive oldest first
                // through onChildAdded. After that, new chats also come through onChildAdded, and
                // edits come through onChildChanged. The returned listener is stored so
                // destroyItem can remove it.
                chats = FirebaseDatabase.getInstance().getReference().child("Chats").child(Base.user.getUid()).orderByChild("timestamp").addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull final DataSnapshot dataSnapshot, @Nullable String s) {
                        // Keeps the key of the last child under "chatid". With no children it
                        // stays empty. Example: children a and b give "b".
                        String tempchatid = "";
                        for (DataSnapshot data :dataSnapshot.child("chatid").getChildren()) {
                            tempchatid = data.getKey();
                        }
                        final String finalChatid = tempchatid;
                        // The chat child's key is the other user's id; that user's profile
                        // supplies the name and photo for the entry. Each read completes on its
                        // own, so entries can be appended in a different order from the one in
                        // which the chats arrived.
                        FirebaseDatabase.getInstance().getReference().child("ID").child(dataSnapshot.getKey().toString()).child("Profile").addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(@NonNull final DataSnapshot dataSnapshot1) {
                                try {
                                    // Any missing field throws here, as for a chat still being
                                    // written. The handler then retries after 500 ms with the
                                    // newest chat (limitToLast(1)), and adds it only if it is this
                                    // child.
                                    chatList.add(new LastChat(finalChatid, dataSnapshot.child("lastmessage").getValue().toString(), dataSnapshot.child("timestamp").getValue(Integer.class), dataSnapshot.getKey().toString(), dataSnapshot1.child("Photo").getValue().toString(), dataSnapshot1.child("Name").getValue().toString()));
                                } catch (Exception e) {
                                    // If scheduling the 500 ms retry itself throws, a second
                                    // fallback runs after 1500 ms. It reads this user's chat under
                                    // Base.chattarget and pairs it with the profile snapshot
                                    // already read here.
                                    try {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                FirebaseDatabase.getInstance().getReference().child("Chats").child(Base.user.getUid()).orderByChild("timestamp").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                                        // limitToLast(1) on the timestamp order yields at
                                                        // most one child, the chat with the highest
                                                        // timestamp. No children means nothing is added.
                                                        Iterator<DataSnapshot> items = dataSnapshot2.getChildren().iterator();
                                                        if (items.hasNext()) {
                                                            final DataSnapshot data = items.next();
                                                            if (!data.getKey().equals(dataSnapshot.getKey())) {
                                                                return;
                                                            }
                                                            FirebaseDatabase.getInstance().getReference().child("ID").child(data.getKey()).child("Profile").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot3) {
                                                                    final String name = dataSnapshot3.child("Name").getValue().toString();
                                                                    final String url = dataSnapshot3.child("Photo").getValue().toString();
                                                                    final String msg = data.child("lastmessage").getValue().toString();
                                                                    final int time = data.child("timestamp").getValue(Integer.class);
                                                                    String chatid = "";
                                                                    // Unlike onChildAdded, this path takes the first
                                                                    // chatid key and stops. With several keys, the two
                                                                    // paths can store different ids for the same chat.
                                                                    for (DataSnapshot alldata:data.child("chatid").getChildren()) {
                                                                        chatid = alldata.getKey();
                                                                        break;
                                                                    }

                                                                    chatList.add(new LastChat(chatid, msg, time, data.getKey(), url, name));
                                                                    // Rebuilt here because this runs long after the
                                                                    // outer setAdapter has already drawn the list
                                                                    // without this entry.
                                                                    mRecyclerView.setAdapter(new ChannelAdapter(chatList, ctx));
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }, 500);
                                    } catch (Exception t) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Uses the chat keyed by Base.chattarget rather than
                                                // this child's key, so the entry's other-user key
                                                // comes from chatSnapshot.
                                                FirebaseDatabase.getInstance().getReference().child("Chats").child(Base.user.getUid()).child(Base.chattarget).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot chatSnapshot) {
                                                        Log.d("tag", dataSnapshot.toString());
                                                        chatList.add(new LastChat(finalChatid, chatSnapshot.child("lastmessage").getValue().toString(), chatSnapshot.child("timestamp").getValue(Integer.class), chatSnapshot.getKey().toString(), dataSnapshot1.child("Photo").getValue().toString(), dataSnapshot1.child("Name").getValue().toString()));
                                                        mRecyclerView.setAdapter(new ChannelAdapter(chatList, ctx));
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }, 1500);
                                    }
                                }

                                // The adapter is rebuilt after each profile read, and again when a
                                // delayed retry adds an entry.
                                mRecyclerView.setAdapter(new ChannelAdapter(chatList, ctx));
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        // Finds the cached entry by chatid, keeps its photo URL and name, and
                        // moves it to the end of the list with the new message and time, so the
                        // reversed layout shows it on top. If no entry matches, for example
                        // because its profile read has not returned yet, the list stays as it was
                        // and is only redrawn.
                        String tempchatid = "";
                        for (DataSnapshot data :dataSnapshot.child("chatid").getChildren()) {
                            tempchatid = data.getKey();
                        }
                        for (int i = 0; i < chatList.size(); i++) {
                            if(tempchatid.equals(chatList.get(i).getChatid())) {
                                String url = chatList.get(i).getUrl();
                                String name = chatList.get(i).getFromname();
                                chatList.remove(i);
                                chatList.add(new LastChat(tempchatid, dataSnapshot.child("lastmessage").getValue().toString(), dataSnapshot.child("timestamp").getValue(Integer.class), dataSnapshot.getKey().toString(), url, name));
                                break;
                            }
                        }
                        // Rebuilt whether or not an entry matched.
                        mRecyclerView.setAdapter(new ChannelAdapter(chatList, ctx));

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                break;
            case 2:
                v = LayoutInflater.from(ctx).inflate(
                        R.layout.locationfrag, null);
                Button taipei = v.findViewById(R.id.Taipei);
                Button taoyuan = v.findViewById(R.id.Taoyuan);
                Button shinchu = v.findViewById(R.id.Shinchu);
                // One Intent is shared by the three buttons. Each click differs only in the string
                // stored in Base.field before FieldnoActivity starts.
                final Intent intent = new Intent();
                taipei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Base.field = "Taipei";
                        intent.setClass(ctx, FieldnoActivity.class);
                        ctx.startActivity(intent);
                    }
                });
                taoyuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Base.field = "Taoyuan";
                        intent.setClass(ctx, FieldnoActivity.class);
                        ctx.startActivity(intent);
                    }
                });
                shinchu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Base.field = "Shinchu";
                        intent.setClass(ctx, FieldnoActivity.class);
                        ctx.startActivity(intent);
                    }
                });

                break;
            case 3:
                v = LayoutInflater.from(ctx).inflate(
                        R.layout.setfrag, null);
                //取得selfie
                CircleImageView selfie = v.findViewById(R.id.selfie);
                ImageView fblink = v.findViewById(R.id.fblink);
                Button signout = v.findViewById(R.id.signout);
                signout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onComplete fires on success and on failure alike. Either way, it opens
                        // LoginActivity and closes HomeActivity through its static instance.
                        AuthUI.getInstance().signOut(ctx).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                ctx.startActivity(new Intent(ctx, LoginActivity.class));
                                HomeActivity.instance.finish();
                            }
                        });
                    }
                });
                fblink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent webIntent = new Intent();
                        webIntent.setAction(Intent.ACTION_VIEW);
                        webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        webIntent.setData(Uri.parse("https://fanpage.example/"));
                        ctx.startActivity(webIntent);
                    }
                });
                // Base.photourl is filled by HomeActivity's asynchronous profile read, so the
                // photo shown is whatever value that field holds when this page is built.
                Picasso.get().load(Base.photourl).into(selfie);
                    // Opens SelfieActivity to pick and upload a new photo.
                    selfie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ctx, SelfieActivity.class);
                            ctx.startActivity(intent);
                        }
                    });
                break;

        }
        // The view is added to the container before being returned, which isViewFromObject relies
        // on to match a page to its key.
        container.addView(v);
        return v;
    }
    @Override
    public void destroyItem(View v, int position, Object obj) {
        ((ViewPager) v).removeView((View) obj);
        // Only the chat page holds a database listener, so only position 0 needs to detach one.
        if (position == 0) {
            FirebaseDatabase.getInstance().getReference().child("Chats").child(Base.user.getUid()).removeEventListener(chats);
        }
    }
}
