/*
 * Lists the five dates of one activity session and lets the signed-in user act on the step that
 * Base.stage allows. onCreate reads the session once from the Realtime Database under
 * Activity/Base.field. That read fills timetable with times in epoch seconds and sets Base.stage
 * and willing. Each tap that depends on a deadline fetches network time on a worker thread before
 * comparing. Toasts and dialogs from those threads are posted back with runOnUiThread. The
 * accompany button is wired in onCreate and reads Base.stage only when tapped.
 */
package com.zenroro.lukin.lg2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.instacart.library.truetime.TrueTime;
import com.zenroro.lukin.lg2.Sheet.ReeditActivity;
import com.zenroro.lukin.lg2.Sheet.Sheet1Activity;
import com.zenroro.lukin.lg2.Sheet.Stage4Activity;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.fragment.Trace;
import com.zenroro.lukin.lg2.fragment.TraceListAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the activity timeline and gates each step by Base.stage and by deadlines checked against
 * network time. Deadlines and the user's stage and Willing flag are read once in onCreate; the
 * list and the give-up button are wired by the runnable of onStart once that read is in.
 */
public class TimeActivity extends AppCompatActivity {
    /**
     * Holds the instance most recently created, assigned in onCreate.
     */
    public static Activity activity;
    private Button accompany,giveup;
    /**
     * Times in epoch seconds, in the order Sign_up, View_card, Pay, Result, then the session's
     * Activity_time; list rows 0 to 4 and every timetable.get index follow this order.
     */
    private ArrayList<Integer> timetable = new ArrayList<>();
    /**
     * The user's Willing value as text. It stays empty until the read returns, and "3" marks that
     * the user gave up, whether read from the database or set after the give-up dialog.
     */
    private String willing="";
    /**
     * The list and give-up setup of the latest onStart, which the read of onCreate runs when it
     * has filled timetable.
     */
    private Runnable timeline;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.timeline);


          // The callback below checks timeline, which onStart sets; since onStart follows
          // onCreate, a callback arriving after onStart finds it set and builds the list itself.
          FirebaseDatabase database = FirebaseDatabase.getInstance();
          DatabaseReference mroot = database.getReference();
          // One-shot read of the whole Activity/Base.field node, so Base.field, Base.fieldno and
          // Base.user must already be set when this activity is created; Firebase delivers the
          // callback on the UI thread.
          mroot.child("Activity").child(Base.field).addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Entries are added in the fixed index order; the fifth comes from the session
                // node Base.fieldno rather than from Time.
                if (snapshot.hasChild("Time")){
                    timetable.add(snapshot.child("Time").child("Sign_up").getValue(Integer.class));
                    timetable.add(snapshot.child("Time").child("View_card").getValue(Integer.class));
                    timetable.add(snapshot.child("Time").child("Pay").getValue(Integer.class));
                    timetable.add(snapshot.child("Time").child("Result").getValue(Integer.class));
                    timetable.add(snapshot.child(Base.fieldno).child("Activity_time").getValue(Integer.class));
                }

                  // A Stage node under this session's All_User entry marks the user as registered;
                  // Willing is read only then, so an unregistered user keeps willing empty.
                  if (snapshot.child(Base.fieldno).child("All_User").child(Base.user.getUid()).hasChild("Stage")) {
                      // Stage is parsed from the value's string form, so a stored number and a
                      // stored numeric string both work.
                      Base.stage = Integer.parseInt(snapshot.child(Base.fieldno).child("All_User").child(Base.user.getUid()).child("Stage").getValue().toString());
                      willing = snapshot.child(Base.fieldno).child("All_User").child(Base.user.getUid()).child("Willing").getValue().toString();
                  }else {
                      // A user without a Stage node is treated as at the sign-up step.
                      Base.stage = 1;
                  }
                  // Without a Time node there are no deadlines, and the timeline stays empty.
                  if (timeline != null && !timetable.isEmpty()) {
                      timeline.run();
                  }
              }


              @Override
              public void onCancelled(@NonNull DatabaseError error) {

              }
          });

        // Group entry: only a female user at stage 1 or 2 may name a partner, whose ID is stored
        // under this user's Together node.
        accompany=findViewById(R.id.accompany);
        accompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh input view is made per tap so each dialog gets its own; it is final so
                // the dialog buttons can read it.
                final EditText edit=new EditText(getApplicationContext());
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference mroot = database.getReference();
                final DatabaseReference child = mroot.child("Activity").child(Base.field).child(Base.fieldno).child("All_User").child(Base.user.getUid()).child("Together");
                // Base.stage is read at tap time, so before the read of onCreate returns it still
                // holds whatever value it had before.
                if (Base.stage<=2 && Base.gender.equals("Female")){
                    child.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A missing Together node means registration is not finished, so no
                            // dialog opens.
                            if (!snapshot.exists()){
                                Toast.makeText(getApplicationContext(),"要完成報名才能開啟同行功能唷！",Toast.LENGTH_LONG).show();
                            }else {
                                // A non-empty value is the partner ID already saved; showing it as
                                // the hint lets an empty submit keep it.
                                if (!snapshot.getValue().toString().isEmpty()) {
                                    edit.setHint(snapshot.getValue().toString());
                                    edit.setHintTextColor(Color.GRAY);
                                    edit.setTextColor(Color.BLACK);
                                    new AlertDialog.Builder(TimeActivity.this)
                                            .setTitle("我的ID:")
                                            .setMessage(Base.user.getUid())
                                            .setView(edit)
                                            .setPositiveButton("送出", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Empty input writes the hint back, leaving the
                                                    // saved partner ID unchanged; typed text replaces
                                                    // it.
                                                    if (edit.getText().toString().equals("")) {
                                                        child.setValue(edit.getHint().toString());
                                                    } else {
                                                        child.setValue(edit.getText().toString());
                                                    }
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setNeutralButton("複製自己ID", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Copies this user's own UID to the clipboard so it
                                                    // can be pasted elsewhere.
                                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cm.setPrimaryClip(ClipData.newPlainText("Label", Base.user.getUid()));
                                                    Toast.makeText(getApplicationContext(), "已複製" + Base.user.getUid(), Toast.LENGTH_SHORT).show();
                                                }
                                            }).show();
                                } else {
                                    // No partner is saved yet, so the hint is only a prompt.
                                    edit.setHint("在這輸入姊妹的ID");
                                    edit.setHintTextColor(Color.GRAY);
                                    edit.setTextColor(Color.BLACK);
                                    new AlertDialog.Builder(TimeActivity.this)
                                            .setTitle("我的ID:")
                                            .setMessage(Base.user.getUid())
                                            .setView(edit)
                                            .setPositiveButton("送出", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (edit.getText().toString().equals("")) {
                                                        // The hint here is only a prompt, so no partner is kept.
                                                        child.setValue("");
                                                    } else {
                                                        child.setValue(edit.getText().toString());
                                                    }
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setNeutralButton("複製自己ID", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cm.setPrimaryClip(ClipData.newPlainText("Label", Base.user.getUid()));
                                                    Toast.makeText(getApplicationContext(), "已複製" + Base.user.getUid(), Toast.LENGTH_SHORT).show();
                                                }
                                            }).show();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }else {
                    // Also shown to male users and to any user past stage 2.
                    Toast.makeText(getApplicationContext(),"不符合團報資格或時間已過",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Its click listener is set in the timeline runnable, so taps before the list is built do
        // nothing.
        giveup=findViewById(R.id.giveup);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Everything that reads timetable or Base.stage is deferred into this runnable. It runs
        // once the single-value read started in onCreate has filled timetable: at once when it
        // already has, else at the end of that read.
        timeline = new Runnable() {
            @Override
            public void run() {
                // Each run replaces the earlier listener, so repeated onStart calls do not stack
                // handlers.
                giveup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // initialize does blocking network I/O, so it runs off the UI thread and
                        // every UI step is posted back.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Syncs TrueTime on every tap; an IOException from that sync
                                    // goes to the catch below, which shows a network-check toast.
                                    TrueTime.build()
                                            .withNtpHost("time.google.com")
                                            .initialize();
                                    // Give-up is offered only at stage 2, before the View_card
                                    // time timetable.get(1), and when not already given up.
                                    // Example: with a View_card time of 1000 and network time
                                    // 999500 ms, that is 999 s, so 1000 > 999 and the dialog
                                    // opens; at 1000000 ms it is 1000 s and it does not.
                                    if (Base.stage==2 && timetable.get(1)>(TrueTime.now().getTime()/1000) && !willing.equals("3")){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(TimeActivity.this)
                                                        .setTitle("確定要放棄本次活動嗎？")
                                                        .setMessage("人生不能重來，本次活動等於棄權，並不會配對到任何人")
                                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                                DatabaseReference mroot = database.getReference();
                                                                DatabaseReference child = mroot.child("Activity").child(Base.field).child(Base.fieldno).child("All_User").child(Base.user.getUid()).child("Willing");
                                                                // Writing "3" to Willing records the give-up; the
                                                                // local copy is set too, so later taps toast without
                                                                // another read.
                                                                child.setValue("3");
                                                                willing="3";

                                                            }
                                                        })
                                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }).show();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The order of checks picks the message: already
                                                // given up first, then unregistered stage 1, and any
                                                // other refusal counts as past the give-up time.
                                                if (willing.equals("3")){
                                                    Toast.makeText(getApplicationContext(),"已經放棄活動",Toast.LENGTH_SHORT).show();
                                                }else {
                                                    if (Base.stage == 1) {
                                                        Toast.makeText(getApplicationContext(), "完成報名才可放棄", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "已過最後放棄時間，請參加活動", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } catch (IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(),"請檢查網路連線",Toast.LENGTH_SHORT).show();
                                        }

                                    });
                                }
                            }
                        }).start();
                    }
                });

                ListView lv = findViewById(R.id.lvTrace);

                // The capacity of 6 is only an initial size; five rows are added.
                List<Trace> traces = new ArrayList<>(6);

                // Formats in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Appending "000" to the seconds value turns it into milliseconds before parsing;
                // for example 1500 becomes "1500000", that is 1500000 ms.
                traces.add(new Trace(sdf.format(new Long(timetable.get(0)+"000"))+"止", "報名&編輯資料卡"));
                traces.add(new Trace(sdf.format(new Long(timetable.get(1)+"000"))+"止", "中意對象排序"));
                traces.add(new Trace(sdf.format(new Long(timetable.get(2)+"000"))+"止", "繳費"));
                traces.add(new Trace(sdf.format(new Long(timetable.get(3)+"000"))+"止", "配對結果"));
                // The fifth row is the session's own Activity_time rather than a time from the
                // Time node.
                traces.add(new Trace(sdf.format(new Long(timetable.get(4)+"000"))+"止", "參加日期"));

                lv.setClickable(true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Positions match the order in which traces were added; position 4, the
                        // activity date, has no case, so tapping it does nothing.
                        switch (position){
                            case 0:
                                // At stage 1 the user is unregistered, and signing up needs
                                // network time before the Sign_up time and room in the session.
                                if (Base.stage==1){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                TrueTime.build()
                                                        .withNtpHost("time.google.com")
                                                        .initialize();
                                                // Sign-up is allowed only while network seconds are
                                                // strictly below the Sign_up time; at equality the
                                                // time-up toast is shown.
                                                if ((TrueTime.now().getTime()/1000)<timetable.get(0)){
                                                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                    DatabaseReference mroot = database.getReference();
                                                    // All_User_ID holds registered IDs grouped under
                                                    // Male and Female; the count under this user's
                                                    // gender decides whether the session is full.
                                                    DatabaseReference child=mroot.child("Activity").child(Base.field).child(Base.fieldno).child("All_User_ID");
                                                    child.addListenerForSingleValueEvent(new ValueEventListener()
                                                    {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot)
                                                        {
                                                            if ( (Base.gender.equals("Male") && snapshot.hasChild("Male")) ){
                                                                // Full only above 50 entries: with 50 the form still
                                                                // opens, and with 51 it does not.
                                                                if (snapshot.child("Male").getChildrenCount()>50) {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(getApplicationContext(), "場次額滿!!", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }
                                                                else {
                                                                    // This callback runs on the UI thread, and it opens
                                                                    // the sign-up form directly.
                                                                    Intent intent = new Intent(getApplicationContext(), Sheet1Activity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }else if ((Base.gender.equals("Female") && snapshot.hasChild("Female"))){
                                                                if (snapshot.child("Female").getChildrenCount()>50) {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(getApplicationContext(), "場次額滿!!", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }
                                                                else {
                                                                    Intent intent = new Intent(getApplicationContext(), Sheet1Activity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }else {
                                                                // When no entry exists yet for this gender, or the
                                                                // gender is neither value, the form opens without a
                                                                // count check.
                                                                Intent intent = new Intent(getApplicationContext(), Sheet1Activity.class);
                                                                startActivity(intent);
                                                            }

                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });

                                                }else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getApplicationContext(),"時限已到!!", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            } catch (IOException e) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(),"請檢查網路連線", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }else if (Base.stage==2){
                                    // At stage 2 the user is registered, so before the Sign_up
                                    // time the data card can be edited again.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                TrueTime.build()
                                                        .withNtpHost("time.google.com")
                                                        .initialize();
                                                if (TrueTime.now().getTime()/1000<timetable.get(0)){
                                                    Intent intent = new Intent(getApplicationContext(), ReeditActivity.class);
                                                    startActivity(intent);
                                                }else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getApplicationContext(),"時限已到!!", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            } catch (IOException e) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(),"請檢查網路連線", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }else {
                                    // Stage 3 and above are past editing.
                                    Toast.makeText(getApplicationContext(),"已過可編輯期限", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                // Ranking opens only at stage 2, with no time check here.
                                if (Base.stage==2){
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), RankActivity.class);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(getApplicationContext(),"已過可排序期限", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                // Other stages ignore this tap without a message.
                                if (Base.stage==3){
                                    // Passes the Pay time, formatted the same way as its list row,
                                    // through Base.duration to the payment step.
                                    Base.duration = sdf.format(new Long(timetable.get(2)+"000"));
                                    Intent intent = new Intent(getApplicationContext(),Stage3Activity.class);
                                    startActivity(intent);
                                }
                                break;
                            case 3:
                                // The result step opens only at stage 4; other stages ignore the
                                // tap.
                                if (Base.stage==4){
                                    Intent intent = new Intent(getApplicationContext(),Stage4Activity.class);
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                });

                // Each run sets a new adapter, so running again after a later onStart rebuilds the
                // rows.
                TraceListAdapter traceListAdapter = new TraceListAdapter(getApplicationContext(), traces);
                lv.setAdapter(traceListAdapter);
            }
        };

        // Both onStart and the read's callback run on the UI thread, and so does the view setup.
        if (!timetable.isEmpty()) {
            timeline.run();
        }
    }
}
