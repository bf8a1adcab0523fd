/*
 * Shows the match result: it reads all user entries under Activity/<field>/<fieldno>/All_User in
 * one fetch and acts only if this user's Check_pay is "1". It then follows this user's Peered
 * value to the peer's entry in the same snapshot. If the peer's Check_pay is also "1", it loads
 * the peer's profile photo into the circle view and sets the result text; otherwise it puts the
 * nopayment background on the text. A cancelled read changes nothing on screen.
 */
package com.zenroro.lukin.lg2.Sheet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.CircleImageView;
import com.squareup.picasso.Picasso;

public class Stage4Activity extends AppCompatActivity {
    private CircleImageView resultphoto;
    private TextView resulttext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage4);
        resultphoto = findViewById(R.id.stage4circleview);
        resulttext = findViewById(R.id.stage4text);
        // A one-time read, so later payment changes do not update this screen until it is created
        // again.
        FirebaseDatabase.getInstance().getReference().child("Activity").child(Base.field).child(Base.fieldno).child("All_User").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Values are compared as strings, so any value whose text is not exactly
                        // "1" takes the log-only branch.
                        if(snapshot.child(Base.user.getUid()).child("Check_pay").getValue().toString().equals("1")){
                            // Peered holds the peer's uid, which is used as a key in the same
                            // snapshot, so no further read is needed to check the peer.
                            String peerID = snapshot.child(Base.user.getUid()).child("Peered").getValue().toString();
                            // A missing peer Check_pay and one other than "1" both end with the
                            // same nopayment background.
                            if(snapshot.child(peerID).child("Check_pay").exists()){
                                if(snapshot.child(peerID).child("Check_pay").getValue().toString().equals("1")){
                                    // A second one-time read fetches ID/<peerID>/Profile/Photo,
                                    // whose value is loaded as an image URL.
                                    FirebaseDatabase.getInstance().getReference().child("ID").child(peerID).child("Profile").child("Photo").addListenerForSingleValueEvent(
                                            new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    Picasso.get().load(snapshot.getValue().toString()).into(resultphoto);
                                                    resulttext.setText("命中注定就是你！");
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            }
                                    );
                                }else{
                                    resulttext.setBackgroundResource(R.drawable.nopayment);
                                }

                            }else{
                                resulttext.setBackgroundResource(R.drawable.nopayment);
                            }

                        }else{
                            // When this user has not paid, only a debug log is written and the
                            // view stays as laid out.
                            Log.d("tag","it means they didnt pay");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                }
        );
    }
}
