/*
 * Shows the user's matching result for the current activity session from one read of their
 * All_User entry, then offers the next step. A Peered value of "0" shows a cross and a feedback
 * form whose send button returns to Home; any other value shows a question mark, a message chosen
 * by Match_status and a payment deadline built from Base.duration. In that second case tapping the
 * image posts the user's ID, field and session on a background thread, stores the reply in
 * Base.html and opens PayActivity. The image is disabled on each tap and enabled again in
 * onResume.
 */
package com.zenroro.lukin.lg2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.CircleImageView;
import com.zenroro.lukin.lg2.Utils.HttpUrlPost;
import com.zenroro.lukin.lg2.fragment.HomeActivity;

public class Stage3Activity extends Activity {
    private CircleImageView circleImageView;
    private TextView result;
    private LinearLayout feedbackll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage3);
        feedbackll = findViewById(R.id.feedbackll);
        circleImageView = findViewById(R.id.stage3img);
        result = findViewById(R.id.stage3result);
        FirebaseDatabase.getInstance().getReference().child("Activity").child(Base.field).child(Base.fieldno).child("All_User").child(Base.user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Peered, and in the other branch Match_status, must both be present, since their
                // values are read with toString and compared as strings.
                if(snapshot.child("Peered").getValue().toString().equals("0")){
                    circleImageView.setImageResource(R.drawable.cross);
                    result.setText("這次緣份未到，您沒有配對成功，別放棄，一起加油！麻煩在下方回饋我們意見，協助團隊變得更好!");

                    // The form is inflated into feedbackll; its send button only logs the typed
                    // text before leaving.
                    final View dialogView = LayoutInflater.from(Stage3Activity.this).inflate(R.layout.simpledialog,null);
                    feedbackll.addView(dialogView);
                    Button send = dialogView.findViewById(R.id.dialogsend);
                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditText editText = dialogView.findViewById(R.id.dialogmessage);
                            Log.d("tag", editText.getText().toString());
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            // REORDER_TO_FRONT brings an existing Home forward rather than
                            // stacking a new one, and finish removes this screen from the back
                            // stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityIfNeeded(intent,0);
                            finish();
                        }
                    });
                } else {
                    // A Match_status of "1" and any other value both show the question mark; only
                    // the message text differs.
                    if(snapshot.child("Match_status").getValue().toString().equals("1")){
                        circleImageView.setImageResource(R.drawable.qmark);
                        result.setText("恭喜配對成功");
                    } else {
                        circleImageView.setImageResource(R.drawable.qmark);
                        result.setText("您沒有配對成功，我們幫您隨機配對一個異性");
                    }
                    TextView textView = (TextView) LayoutInflater.from(Stage3Activity.this).inflate(R.layout.whitetext,null);
                    textView.setText("請在"+Base.duration+"之前完成繳費，若有任何疑問，請私訊粉專或是App管理員");
                    feedbackll.addView(textView);

                    circleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // One request per visit: onResume takes taps again.
                            view.setEnabled(false);
                            // The HTTPS request runs off the main thread, and PayActivity starts
                            // only after the reply has been stored in Base.html.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String url = "https://matchapp.example/result";
                                    String req = "ID=" + Base.user.getUid() + "&Field=" + Base.field + "&Session=" + Base.fieldno;
                                    Base.html = HttpUrlPost.httpsRequest(url, "POST", req);

                                    Intent toPay = new Intent(getApplicationContext(),PayActivity.class);
                                    startActivity(toPay);
                                }
                            });
                            thread.start();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed or cancelled read shows a toast asking the user to check the network.
                Toast.makeText(getApplicationContext(),"請檢查網路連線",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with setEnabled(false) in the tap handler, so returning to this screen allows one
        // more request.
        circleImageView.setEnabled(true);
    }
}
