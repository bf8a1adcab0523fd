/*
 * Collects a new user's profile, writes it to ID/<uid>/Profile, and opens a chat with an admin
 * before moving to the home screen. checkfill gates the upload button. A valid form disables the
 * button, writes each field, reads Admin once to create the two-way chat entries under Chats, and
 * after 1.5 seconds starts HomeActivity and finishes. Verification_Status "True" is the value
 * LoginActivity checks to skip this screen on later sign-ins. Base.user must already be set when
 * the screen is created.
 */
package com.zenroro.lukin.lg2;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.fragment.HomeActivity;

import java.util.Calendar;

public class EnrollActivity extends AppCompatActivity{

    // Components
    private EditText name;
    private ToggleButton gender;
    private EditText birthday;
    private EditText email;
    private EditText phone;
    private EditText line;

    private Button upload;

    private FirebaseDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll);
        name=findViewById(R.id.name);
        gender=findViewById(R.id.gender);
        // The toggle shows "girl" when off and "boy" when on. The upload maps checked to Male and
        // unchecked to Female.
        gender.setText("girl");
        gender.setTextOn("boy");
        gender.setTextOff("girl");
        //click callback
        birthday=findViewById(R.id.birthday);
        // No keyboard opens for birthday, so its text comes from the date picker dialog.
        birthday.setInputType(InputType.TYPE_NULL);

        // The focus listener catches the first tap on the unfocused field and also fires when
        // checkfill calls requestFocus. Taps on the field once it is focused reach the click
        // listener below instead.
        birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // The dialog opens at today's date.
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog date=new DatePickerDialog(EnrollActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero-based, hence month+1. The text is
                            // year/month/day without padding, e.g. month 0 and day 5 end in
                            // "/1/5".
                            birthday.setText(year+"/"+(month+1)+"/"+dayOfMonth);
                        }
                    },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                    date.show();
                }
            }
        });

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog date=new DatePickerDialog(EnrollActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        birthday.setText(year+"/"+(month+1)+"/"+dayOfMonth);
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                date.show();
            }
        });
        email=findViewById(R.id.email);
        phone=findViewById(R.id.phone);
        line=findViewById(R.id.line);

        upload=findViewById(R.id.upload);
        //firebase
        database=FirebaseDatabase.getInstance();
        // Every profile field written on upload is a child of this node.
        final DatabaseReference profile=database.getReference("ID").child(Base.user.getUid()).child("Profile");


        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check_Fill_Blank,post_Status,Get_Facebook_id,route 2 main.
                if(checkfill()){
                    // One upload per screen: the timer below finishes it.
                    upload.setEnabled(false);
                    // post_Status.
                    profile.child("Name").setValue(name.getText().toString());
                    if (gender.isChecked()){
                        profile.child("Gender").setValue("Male");
                    }else{
                        profile.child("Gender").setValue("Female");
                    }
                    profile.child("Birthday").setValue(birthday.getText().toString());
                    profile.child("Email").setValue(email.getText().toString());
                    profile.child("Phone").setValue(phone.getText().toString());
                    profile.child("Line_ID").setValue(line.getText().toString());
                    profile.child("Verification_Status").setValue("True");
                    // A node with no children does not exist in the Realtime Database, so Carding
                    // gets a placeholder child x.
                    profile.child("Carding").child("x").setValue("x");
                    //Facebook and Google
                    for (UserInfo profilesetting : Base.user.getProviderData()) {
                        // Writes follow the order of the provider list, so when entries disagree,
                        // the later entry's Photo and Facebook_ID are the ones that remain.
                        if(profilesetting.getProviderId().equals("facebook.com")){
                            // The Facebook photo is the Graph picture URL for that provider uid at
                            // 400x400.
                            profile.child("Photo").setValue("https://graph.facebook.com/"+profilesetting.getUid()+"/picture?width=400&height=400");
                            profile.child("Facebook_ID").setValue(profilesetting.getUid());
                        }else{
                            profile.child("Facebook_ID").setValue("0");
                            // An account without a photo gets the empty-photo picture, which the
                            // selfie screen can replace.
                            profile.child("Photo").setValue(Base.user.getPhotoUrl() == null ? "android.resource://" + getPackageName() + "/drawable/emptyphoto_07" : Base.user.getPhotoUrl().toString());
                        }
                    }

                    // Reads Admin once. The loop keeps the key and value of the last child, so
                    // that admin is the one who gets the new chat.
                    FirebaseDatabase.getInstance().getReference().child("Admin").addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String adminuid="",nickname="";
                                    for(DataSnapshot adminuids : dataSnapshot.getChildren()){
                                        adminuid=adminuids.getKey();
                                        nickname=adminuids.getValue().toString();
                                    }
                                    DatabaseReference firebasechatref= FirebaseDatabase.getInstance().getReference().child("Chats");
                                    // push().getKey() only generates a new unique id. That id is
                                    // then written as the chat id under both users.
                                    String id=firebasechatref.child(Base.user.getUid()).child(adminuid).child("chatid").push().getKey();
                                    // Both sides get the same creation time in seconds and an
                                    // empty lastmessage, matching the structure ChatroomActivity
                                    // writes to.
                                    long ms=System.currentTimeMillis()/1000L;
                                    //for sender
                                    firebasechatref.child(Base.user.getUid()).child(adminuid).child("chatid").child(id).setValue("true");
                                    firebasechatref.child(Base.user.getUid()).child(adminuid).child("lastmessage").setValue("");
                                    firebasechatref.child(Base.user.getUid()).child(adminuid).child("timestamp").setValue(ms);
                                    //for receiver
                                    firebasechatref.child(adminuid).child(Base.user.getUid()).child("chatid").child(id).setValue("true");
                                    firebasechatref.child(adminuid).child(Base.user.getUid()).child("lastmessage").setValue("");
                                    firebasechatref.child(adminuid).child(Base.user.getUid()).child("timestamp").setValue(ms);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            }
                    );


                    // Route 2 Main Page.
                    Handler handler = new Handler();
                    // Navigation runs after 1.5 s without waiting for these writes or for the
                    // Admin read. Those continue after this screen finishes.
                    handler.postDelayed(new Runnable(){
                        public void run(){
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                                EnrollActivity.this.finish();
                        }
                    }, 1500);
                }
            }
        });
    }

    /**
     * Checks the fields in screen order, stops at the first empty one and focuses it. Gender is
     * not checked because the toggle always has a state. Focusing birthday also opens its date
     * picker.
     */
    private boolean checkfill(){
        if (name.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            name.requestFocus();
            return false;
        }
        if (birthday.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            birthday.requestFocus();
            return false;
        }
        if (email.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            email.requestFocus();
            return false;
        }
        if (phone.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            phone.requestFocus();
            return false;
        }
        if (line.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            line.requestFocus();
            return false;
        }
        return true;
    }

}
