/*
 * Lets the signed-in user rank candidates of the other gender for one activity session by dragging
 * their round photos between three pool columns and a rank list, then saves that order to the
 * database. setcirclenumber reads the session node once, restores any saved Order into listrank
 * and places each candidate's photo either in its saved rank slot or round-robin across the three
 * columns. onLongClick records the dragged view and its starting list in oric and orill, which
 * onDrag then uses to keep listrank in step with the children of rankll. Tapping a photo sets
 * Base.chattarget and shows that person's card, which the chat button then relies on; a separate
 * toggle writes a Willing value for the user.
 */
package com.zenroro.lukin.lg2;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.Sheet.Infocard;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.CircleImageView;
import com.zenroro.lukin.lg2.Utils.LastChat;
import com.zenroro.lukin.lg2.Utils.TouchImageView;
import com.zenroro.lukin.lg2.fragment.HomeActivity;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;

/**
 * Acts as drag listener for the four lists and the outer scroll area, and as long-click and click
 * listener for every candidate photo.
 */
public class RankActivity extends AppCompatActivity implements View.OnDragListener, View.OnLongClickListener , View.OnClickListener{

    /**
     * lll1 to lll3 hold unranked photos, rankll holds ranked photos in rank order, and scvll is
     * the outer drop area; orill and oric are set on each long press and read on the following
     * drop.
     */
    private LinearLayout lll1, lll2, lll3, rankll, scvll, orill;
    private CircleImageView oric;
    private ScrollView scrollView;
    private Button ranksend, gochat, willingcheck;
    private CarouselView carouselView;
    /**
     * IDs of the photos in rankll, first ranked first; it must match rankll's children because
     * ranksend saves it unchanged as the Order.
     */
    private ArrayList<String> listrank = new ArrayList<>();
    /**
     * Built when the activity object is constructed, so Base.field and Base.fieldno must already
     * be set before this activity starts.
     */
    DatabaseReference fieldinfo = FirebaseDatabase.getInstance().getReference().child("Activity").child(Base.field).child(Base.fieldno);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on entry so gochat refuses until a photo is tapped on this screen; onDestroy
        // clears it again on exit.
        Base.chattarget = "";
        setContentView(R.layout.activity_rank);
        // The lists must be looked up before setcirclenumber's callback adds photos to them.
        findViews();
        setcirclenumber();

        willingcheck = findViewById(R.id.willingcheck);
        // The same All_User entry for this user that fieldinfo reaches, down to its Willing child.
        final DatabaseReference willing = FirebaseDatabase.getInstance().getReference().child("Activity").child(Base.field).child(Base.fieldno).child("All_User").child(Base.user.getUid()).child("Willing");
        willing.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A present, non-empty value picks the state: "1" shows X with willing1, any other
                // value shows V with willing2. A missing or empty value is written as "1" and
                // shown as X.
                if(snapshot.exists() && !snapshot.getValue().toString().equals("")){
                    if(snapshot.getValue().toString().equals("1")){
                        willingcheck.setText("X");
                        willingcheck.setBackgroundResource(R.drawable.willing1);
                    } else {
                        willingcheck.setText("V");
                        willingcheck.setBackgroundResource(R.drawable.willing2);
                    }
                } else {
                    willing.setValue("1");
                    willingcheck.setText("X");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        willingcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text is the state: V switches to "1" and X, anything else switches to
                // "2" and V. The write and the display change together, without waiting for the
                // database.
                if (willingcheck.getText().toString().equals("V")){
                    willing.setValue("1");
                    willingcheck.setText("X");
                    willingcheck.setBackgroundResource(R.drawable.willing1);
                } else {
                    willing.setValue("2");
                    willingcheck.setText("V");
                    willingcheck.setBackgroundResource(R.drawable.willing2);
                }
            }
        });

        ranksend = findViewById(R.id.ranksend);
        gochat = findViewById(R.id.gochat);

        ranksend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty rank list is refused with a toast; otherwise the whole list is written
                // as Order, replacing any earlier one, and Home is opened without waiting for the
                // write to finish.
                if (listrank.isEmpty()){
                    Toast.makeText(getApplicationContext(), "至少要排一個人唷!", Toast.LENGTH_SHORT).show();
                } else {
                    fieldinfo.child("All_User").child(Base.user.getUid()).child("Order").setValue(listrank);
                    Intent toHome = new Intent();
                    toHome.setClass(getApplicationContext(), HomeActivity.class);
                    startActivity(toHome);
                }
            }
        });
        gochat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Base.chattarget is set only by onClick on a photo, so a chat can open only after
                // a photo is tapped here.
                if(!Base.chattarget.isEmpty()){
                    final DatabaseReference chat = FirebaseDatabase.getInstance().getReference().child("Chats");
                    // Reads the whole Chats node once so an existing chat under either user's side
                    // is found before a new one is created.
                    chat.addListenerForSingleValueEvent(new ValueEventListener() {
                        // Kept as a listener field so each branch can assign it; it stays empty
                        // when a found pair has no chatid children, and then nothing opens.
                        String chatid = "";
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A pair may be stored as Chats/<me>/<target> or Chats/<target>/<me>,
                            // and the first is checked first. With several chatid keys the loop
                            // keeps the last one read.
                            if (snapshot.child(Base.user.getUid()).exists() && snapshot.child(Base.user.getUid()).hasChild(Base.chattarget)){
                                DataSnapshot chatsnapshot = snapshot.child(Base.user.getUid()).child(Base.chattarget).child("chatid");
                                for (DataSnapshot s : chatsnapshot.getChildren()) {
                                    chatid = s.getKey();
                                }

                            } else if(snapshot.child(Base.chattarget).exists() && snapshot.child(Base.chattarget).hasChild(Base.user.getUid())) {
                                DataSnapshot chatsnapshot = snapshot.child(Base.chattarget).child(Base.user.getUid()).child("chatid");
                                for(DataSnapshot s : chatsnapshot.getChildren()){
                                    chatid = s.getKey();
                                }
                            } else {
                                // No pair in either direction: a new push key becomes the chat id
                                // under Chats/<me>/<target>, with a timestamp in seconds and an
                                // empty last message.
                                chatid = chat.child(Base.user.getUid()).child(Base.chattarget).child("chatid").push().getKey();
                                chat.child(Base.user.getUid()).child(Base.chattarget).child("chatid").child(chatid).setValue("true");
                                chat.child(Base.user.getUid()).child(Base.chattarget).child("timestamp").setValue(System.currentTimeMillis() / 1000);
                                chat.child(Base.user.getUid()).child(Base.chattarget).child("lastmessage").setValue("");
                            }
                            // With a chat id, the target's Profile Photo and Name are read and put
                            // into Base.lastChat before ChatroomActivity starts.
                            if (!chatid.isEmpty()) {
                                final String finalChatid = chatid;
                                FirebaseDatabase.getInstance().getReference().child("ID").child(Base.chattarget).child("Profile").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                        String targetphoto = snapshot2.child("Photo").getValue().toString();
                                        String targetname = snapshot2.child("Name").getValue().toString();
                                        // The time is in seconds and cast to int for LastChat.
                                        Base.lastChat = new LastChat(finalChatid, "", (int) (System.currentTimeMillis() / 1000), Base.chattarget,targetphoto,targetname);
                                        Intent toCR = new Intent(getApplicationContext(), ChatroomActivity.class);
                                        startActivity(toCR);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "請選擇聊天對象", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * One read of the session node does all placement. Ranked photos go into rankll only after
     * every candidate has been seen, because their slots in circle_array follow listrank order
     * while the candidates arrive in database order.
     */
    private void setcirclenumber() {
        fieldinfo.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.child("All_User").child(Base.user.getUid()).hasChild("Order")){
                    for (DataSnapshot s : snapshot.child("All_User").child(Base.user.getUid()).child("Order").getChildren()){
                        // listrank must be filled before the candidates are placed, because the
                        // contains and indexOf checks below depend on it. A saved ID that is no
                        // longer a candidate has no picture, so it leaves the order.
                        if(snapshot.child("All_User_ID").child(Base.gender.equals("Male") ? "Female" : "Male").hasChild(s.getValue().toString())){
                            listrank.add(s.getValue().toString());
                        }
                    }
                }
                // One slot per ranked ID. Example: listrank is [b, a] and candidates a, b, c
                // arrive in that order; a fills slot 1, b fills slot 0, c goes to lll1, and rankll
                // then receives b, then a.
                CircleImageView[] circle_array = new CircleImageView[listrank.size()];
                // A male user ranks Female candidates and any other user ranks Male ones, matching
                // the filter applied to the saved order above.
                if(Base.gender.equals("Male")){
                    if (snapshot.child("All_User_ID").hasChild("Female")){
                        int index1 = 0;
                        for (DataSnapshot s : snapshot.child("All_User_ID").child("Female").getChildren()) {
                            CircleImageView circleImageView = new CircleImageView(getApplicationContext());
                            circleImageView.setOnLongClickListener(RankActivity.this);
                            circleImageView.setOnClickListener(RankActivity.this);
                            // The tag carries the candidate ID; dragging, tapping and the rank
                            // list all read the ID from here.
                            circleImageView.setTag(s.getKey().toString());
                            circleImageView.setBorderColor(Color.BLACK);
                            circleImageView.setBorderWidth(1);
                            // Each child's value is a photo URL, loaded scaled to 180 by 180.
                            Picasso.get().load(s.getValue().toString()).resize(180, 180).into(circleImageView);
                            circleImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                            circleImageView.setVisibility(View.VISIBLE);
                            // A candidate in the saved order takes its slot; the rest go
                            // round-robin, the 1st, 4th, 7th to lll1, the 2nd, 5th to lll2 and the
                            // 3rd, 6th to lll3. index1 counts only these unranked photos.
                            if(!listrank.isEmpty() && listrank.contains(s.getKey().toString())){
                                circle_array[listrank.indexOf(s.getKey().toString())] = circleImageView;
                            } else {
                                switch (index1%3){
                                    case 0:
                                        lll1.addView(circleImageView);
                                        index1++;
                                        break;
                                    case 1:
                                        lll2.addView(circleImageView);
                                        index1++;
                                        break;
                                    case 2:
                                        lll3.addView(circleImageView);
                                        index1++;
                                }
                            }

                        }
                        // Adds the ranked photos in slot order, so rankll's children match
                        // listrank from the start.
                        for(int j1 = 0; j1 < listrank.size();j1++){
                            rankll.addView(circle_array[j1]);
                        }
                    } else {
                        // No candidates of the other gender: only a toast is shown and every list
                        // stays empty.
                        Toast.makeText(getApplicationContext(), "No girl enrolled yet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(snapshot.child("All_User_ID").hasChild("Male")){
                        int index2 = 0;
                        // Same placement as the Female branch, applied to Male candidates with
                        // index2 as the round-robin counter.
                        for (DataSnapshot s : snapshot.child("All_User_ID").child("Male").getChildren()) {
                            CircleImageView circleImageView = new CircleImageView(getApplicationContext());
                            circleImageView.setOnLongClickListener(RankActivity.this);
                            circleImageView.setOnClickListener(RankActivity.this);
                            circleImageView.setTag(s.getKey().toString());
                            circleImageView.setBorderColor(Color.BLACK);
                            circleImageView.setBorderWidth(1);
                            Picasso.get().load(s.getValue().toString()).resize(180, 180).into(circleImageView);
                            circleImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                            circleImageView.setVisibility(View.VISIBLE);
                            if(!listrank.isEmpty() && listrank.contains(s.getKey().toString())){
                                circle_array[listrank.indexOf(s.getKey().toString())] = circleImageView;
                            } else {
                                switch (index2%3){
                                    case 0:
                                        lll1.addView(circleImageView);
                                        index2++;
                                        break;
                                    case 1:
                                        lll2.addView(circleImageView);
                                        index2++;
                                        break;
                                    case 2:
                                        lll3.addView(circleImageView);
                                        index2++;
                                }
                            }
                        }
                        for(int j2 = 0; j2 < listrank.size();j2++){
                            rankll.addView(circle_array[j2]);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No boy enrolled yet", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Each list and the scroll area get this activity as drag listener, so drops anywhere on them
     * reach onDrag; the photos themselves are not drop targets.
     */
    private void findViews() {
        lll1 = findViewById(R.id.lll1);
        lll1.setOnDragListener(this);
        lll2 = findViewById(R.id.lll2);
        lll2.setOnDragListener(this);
        lll3 = findViewById(R.id.lll3);
        lll3.setOnDragListener(this);
        rankll = findViewById(R.id.ranklist);
        rankll.setOnDragListener(this);
        scvll = findViewById(R.id.scvll);
        scvll.setOnDragListener(this);
        carouselView = findViewById(R.id.rankcarouseview);
    }

    /**
     * Starts a drag of the pressed photo with its tag as plain-text clip data and the view itself
     * as local state. orill and oric are saved here because onDrag needs the photo's starting list
     * even after the view has moved. Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        ClipData.Item item = new ClipData.Item((CharSequence)view.getTag());
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData dragData = new ClipData(view.getTag().toString(), clipDescription, item);
        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
        orill = (LinearLayout) view.getParent();
        oric = (CircleImageView) view;
        view.startDrag(dragData,  // ClipData
                myShadow,  // View.DragShadowBuilder
                view,      // Object myLocalState
                0          // flags
        );
        return false;
    }

    /**
     * Called on each drop target that accepted the drag; accepting DRAG_STARTED only for
     * plain-text clips is what makes a target receive the later events.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {

            case DragEvent.ACTION_DRAG_STARTED:
                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                    return true;
                } else {
                    return false;
                }
            case DragEvent.ACTION_DRAG_ENTERED:
                v.invalidate();
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                v.invalidate();
                return true;
            case DragEvent.ACTION_DROP:
                event.getClipData().getItemAt(0).getText().toString();
                v.invalidate();
                // Dropped on a column or on the rank list: the view moves to the end of that list.
                // If it started in rankll its ID leaves listrank, and if it lands in rankll the ID
                // is appended. Example: listrank [a, b, c] and a dragged within rankll gives [b,
                // c, a], matching the view now placed last.
                if(v.equals(lll1) || v.equals(lll2) || v.equals(lll3) || v.equals(rankll)){
                    if(orill.equals(rankll)){
                        listrank.remove(oric.getTag().toString());
                    }
                    if(v.equals(rankll)){
                        listrank.add(oric.getTag().toString());
                    }

                    Log.d("tag", "in area");
                    // The local state is the dragged view; it must leave its current parent before
                    // addView, which does not accept a view that already has one.
                    View view = (View) event.getLocalState();
                    ViewGroup ownerll = (ViewGroup) view.getParent();
                    ownerll.removeView(view);
                    LinearLayout containerll = (LinearLayout) v;
                    containerll.addView(view);
                    view.setVisibility(View.VISIBLE);
                } else if(v.equals(scvll)){
                    // Dropped outside any list: put the view back where it came from, at the
                    // same place, so rankll stays in step with listrank.
                    View view = (View) event.getLocalState();
                    ViewGroup ownerll = (ViewGroup) view.getParent();
                    Log.d("tag", "not in area");
                    // The view has not left its list during the drag, so ownerll is the same list
                    // as orill and the index taken here is its old position.
                    int place = ownerll.indexOfChild(view);
                    ownerll.removeView(view);
                    orill.addView(view, place);
                    view.setVisibility(View.VISIBLE);
                } else {
                    Log.d("tag", "unknown event");
                }
                return true;
            // Every target that accepted the drag gets DRAG_ENDED; here it only triggers a redraw.
            case DragEvent.ACTION_DRAG_ENDED:
                v.invalidate();
                return true;
            default:
                Log.d("tag", "unknown 2");
                Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
                break;
        }
        return false;
    }

    /**
     * Tapping a photo makes its ID the chat target and loads that person's Card: photo_list fills
     * the carousel and the card's fields fill the text views.
     */
    @Override
    public void onClick(View view) {
        Base.chattarget = view.getTag().toString();
        FirebaseDatabase.getInstance().getReference().child("ID").child(view.getTag().toString()).child("Card").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Rebuilt on each tap and captured by the carousel listeners below, so each tap
                // replaces what the carousel shows.
                final ArrayList<String> imgurl = new ArrayList<String>();
                for(DataSnapshot s : snapshot.child("photo_list").getChildren()){
                    imgurl.add(s.getValue().toString());
                }
                // The carousel is stopped before its image listener and page count are replaced.
                carouselView.stopCarousel();
                carouselView.setImageListener(new ImageListener() {
                    @Override
                    public void setImageForPosition(int position, ImageView imageView) {
                        Picasso.get().load(imgurl.get(position)).resize(400,400).centerCrop().into(imageView);
                    }
                });
                // One page per photo URL; an empty photo_list gives zero pages.
                carouselView.setPageCount(imgurl.size());
                carouselView.setImageClickListener(new ImageClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Tapping a carousel image opens it in a centred dialog using the
                        // TouchImageView from the imagetest layout.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(RankActivity.this);
                        TouchImageView touchImageView = (TouchImageView) LayoutInflater.from(RankActivity.this).inflate(R.layout.imagetest,null);
                        Picasso.get().load(imgurl.get(position)).into(touchImageView);
                        builder.setView(touchImageView);
                        final AlertDialog dialog = builder.create();
                        Window window = dialog.getWindow();
                        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.CENTER);
                        dialog.show();
                    }
                });
                // The Card node is mapped onto Infocard, whose getters fill the seven text fields.
                Infocard infocard = snapshot.getValue(Infocard.class);
                TextView schoolrank = findViewById(R.id.schoolrank);
                TextView classrank = findViewById(R.id.classrank);
                TextView heightrank = findViewById(R.id.heightrank);
                TextView agerank = findViewById(R.id.agerank);
                TextView be = findViewById(R.id.introrank);
                TextView like = findViewById(R.id.habitrank);
                TextView hope = findViewById(R.id.hoperank);
                schoolrank.setText(infocard.getSchool());
                classrank.setText(infocard.getDepartment());
                heightrank.setText(infocard.getHeight());
                agerank.setText(infocard.getAge());
                be.setText(infocard.getBe());
                like.setText(infocard.getLike());
                hope.setText(infocard.getHope());
                // The three longer fields scroll their own text.
                be.setMovementMethod(ScrollingMovementMethod.getInstance());
                like.setMovementMethod(ScrollingMovementMethod.getInstance());
                hope.setMovementMethod(ScrollingMovementMethod.getInstance());
                be.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Stops the parent from intercepting the touch, so dragging inside the
                        // field scrolls its text rather than the page; returning false lets the
                        // field still handle the touch itself.
                        be.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                like.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        like.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                hope.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        hope.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Clears the chat target so a later screen does not act on this screen's last tapped photo.
     */
    @Override
    protected void onDestroy() {
        Base.chattarget="";
        super.onDestroy();
    }
}
