/*
 * Shows the card from Base.infocard in read-only fields and the photos from Base.urilist in a
 * carousel, lets the user unlock the fields for editing, and swaps a photo when one is tapped.
 * Sending writes the card to ID/<uid>/Card, uploads each photo to storage under the user's uid and
 * its index, and stores each download URL in photo_list. When the successful upload count reaches
 * the photo count with no failure seen, it writes the user's entry under the chosen activity,
 * marks Profile/Carding, and opens TimeActivity. onCreate closes the five sheet screens through
 * their static activity fields.
 */
package com.zenroro.lukin.lg2.Sheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.TimeActivity;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.ImgProcess;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;

public class SheetdoneActivity extends AppCompatActivity {
    private Button edit,send;

    private ScrollView scrollView;
    private EditText school,myclass,height,age,intro,habit,hope;
    private CarouselView carouselView;
    /**
     * Result of the last photo swap; it is passed back to the picker as its preselection and
     * replaced in onActivityResult.
     */
    ArrayList<Image> changeimg = new ArrayList<>();
    /**
     * Carousel index tapped last; onActivityResult replaces the photo at this index.
     */
    private int changeposition;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Built when the activity is constructed, so Base.user must be set before then; each photo is
     * stored in a child named by its index, e.g. 0, 1, 2.
     */
    private StorageReference storageref = FirebaseStorage.getInstance().getReference().child(Base.user.getUid());
    /**
     * Cleared by any failed upload of the current send. Once false, the finishing step is
     * skipped; each send starts over.
     */
    private boolean successful = true;
    /**
     * Photos of the current send whose upload succeeded.
     */
    private int uploaded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheetdone);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The five sheet screens must all have been created before this one, since their static
        // fields are dereferenced here; finishing them keeps Back from returning into the
        // questionnaire.
        Sheet1Activity.activity.finish();
        Sheet2Activity.activity.finish();
        Sheet3Activity.activity.finish();
        Sheet4Activity.activity.finish();
        Sheet5Activity.activity.finish();
        // init must run before setup, because setup writes into the fields that init looks up.
        init();
        setup();
        carouselView = findViewById(R.id.carouselView);
        // Pages map by index to Base.urilist entries, so pages 0 to size-1 show the list in order.
        carouselView.setPageCount(Base.urilist.size());
        carouselView.stopCarousel();
        carouselView.setImageListener(imageListener);
        carouselView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                // The picker result arrives later in onActivityResult, after this handler has
                // returned, so setting changeposition after starting the picker still takes effect
                // first.
                Photocallback();
                changeposition = position;
            }
        });
    }
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            // Each page loads its URI from Base.urilist at the page index, scaled to 500 by 500
            // and center-cropped.
            Picasso.get().load(Base.urilist.get(position)).resize(500,500).centerCrop().into(imageView);
        }
    };
    /**
     * True while the fields are unlocked for editing; the edit button flips it.
     */
    private boolean editcheck = false;
    private void init(){
        edit = findViewById(R.id.editcardbutton);

        school = findViewById(R.id.schooldone);
        // All seven fields start non-focusable, so they show the card read-only until the edit
        // button unlocks them.
        school.setFocusable(false);

        myclass = findViewById(R.id.classdone);
        myclass.setFocusable(false);

        height = findViewById(R.id.heightdone);
        height.setFocusable(false);

        age = findViewById(R.id.agedone);
        age.setFocusable(false);

        intro = findViewById(R.id.introdone);
        intro.setFocusable(false);

        habit = findViewById(R.id.habitdone);
        habit.setFocusable(false);

        hope = findViewById(R.id.hopedone);
        hope.setFocusable(false);

        scrollView = findViewById(R.id.scv);
        // A touch on the outer ScrollView lets it intercept touches again, undoing the block the
        // three multi-line fields set; returning false leaves the event to normal handling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                intro.getParent().requestDisallowInterceptTouchEvent(false);
                habit.getParent().requestDisallowInterceptTouchEvent(false);
                hope.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        intro.setMovementMethod(ScrollingMovementMethod.getInstance());
        habit.setMovementMethod(ScrollingMovementMethod.getInstance());
        hope.setMovementMethod(ScrollingMovementMethod.getInstance());


        // A touch inside this field asks its parent not to intercept, so a drag scrolls the
        // field's text rather than the ScrollView; returning false keeps the field's own touch
        // handling.
        intro.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                intro.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        habit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                habit.getParent().requestDisallowInterceptTouchEvent(true);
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

        send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is written or uploaded unless all seven fields are nonempty.
                if (checkfill()) {
                    // TimeActivity.activity must be set here; the existing TimeActivity is closed,
                    // and a new one is started once all uploads succeed.
                    TimeActivity.activity.finish();
                    Toast.makeText(getApplicationContext(), "上傳中...", Toast.LENGTH_LONG).show();
                    // With three photos, uploaded must climb from 0 to 3 within this send for the
                    // finishing step to run.
                    successful = true;
                    uploaded = 0;
                    // The parent of this node, ID/<uid>, also holds the Profile node written in
                    // the finishing step.
                    final DatabaseReference card = database.getReference("ID").child(Base.user.getUid()).child("Card");
                    // The card is built from the field text, so edits made on this screen are
                    // sent, in the same order in which setup reads Base.infocard.
                    card.setValue(new Infocard(school.getText().toString(),myclass.getText().toString(),height.getText().toString(),
                            age.getText().toString(),intro.getText().toString(),habit.getText().toString(),hope.getText().toString()));

                    // All uploads start at once, and their callbacks can arrive in any order.
                    for (int i = 0; i < Base.urilist.size(); i++) {
                        final int finalI = i;
                        // The same index gives the same path on each send, e.g. photo 1 always
                        // goes to <uid>/1.
                        final StorageReference childref = storageref.child(String.valueOf(i));

                        childref.putFile(Base.urilist.get(i)).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                // onComplete also runs for a failed upload, before its failure
                                // listener; such an upload looks up no URL and finishes nothing.
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                // Each URL is stored under photo_list/<index> in its own callback;
                                // the finishing step does not wait for these writes.
                                childref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        card.child("photo_list").child(String.valueOf(finalI)).setValue(uri.toString());
                                    }
                                });

                                // After any upload of this send has failed, later successes are no
                                // longer counted.
                                if(successful){
                                    // The finishing step is triggered once every upload has
                                    // succeeded, whichever finishes last.
                                    if (++uploaded == Base.urilist.size()) {
                                        // The user's entry under
                                        // Activity/<field>/<fieldno>/All_User/<uid> gets four
                                        // empty values and Stage "2".
                                        DatabaseReference ref = database.getReference().child("Activity").child(Base.field).child(Base.fieldno).child("All_User").child(Base.user.getUid());
                                        ref.child("Together").setValue("");
                                        ref.child("Willing").setValue("");
                                        ref.child("Peered").setValue("");
                                        ref.child("Payment").setValue("");
                                        ref.child("Stage").setValue("2");
                                        // Removing Carding and then writing the single child
                                        // <field> = <fieldno> leaves only that one entry under
                                        // Carding.
                                        card.getParent().child("Profile").child("Carding").removeValue();
                                        card.getParent().child("Profile").child("Carding").child(Base.field).setValue(Base.fieldno);

                                        // Registers the uid under All_User_ID/<gender>, with
                                        // Base.photourl as its value.
                                        database.getReference().child("Activity").child(Base.field).child(Base.fieldno).child("All_User_ID").child(Base.gender).child(Base.user.getUid()).setValue(Base.photourl);

                                        Intent intent = new Intent(SheetdoneActivity.this,TimeActivity.class);
                                        startActivity(intent);
                                        // Closing this screen keeps Back in TimeActivity from
                                        // returning here.
                                        finish();
                                    }

                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                successful = false;
                                Toast.makeText(getApplicationContext(), "上傳失敗，請檢查連線", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
        // The first press makes every field focusable in touch mode and focuses school; the next
        // press locks them all and clears focus, and later presses alternate.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editcheck){
                    editcheck = false;
                    // setFocusable(false) also clears focusable-in-touch-mode, so this undoes the
                    // unlock branch.
                    school.setFocusable(false);
                    habit.setFocusable(false);
                    hope.setFocusable(false);
                    height.setFocusable(false);
                    myclass.setFocusable(false);
                    intro.setFocusable(false);
                    age.setFocusable(false);
                    school.clearFocus();
                    myclass.clearFocus();
                    height.clearFocus();
                    age.clearFocus();
                    intro.clearFocus();
                    habit.clearFocus();
                    hope.clearFocus();
                }else{
                    editcheck = true;
                    // setFocusableInTouchMode(true) also makes the view focusable, so one call per
                    // field unlocks it.
                    school.setFocusableInTouchMode(true);
                    school.requestFocus();
                    myclass.setFocusableInTouchMode(true);
                    height.setFocusableInTouchMode(true);
                    age.setFocusableInTouchMode(true);
                    intro.setFocusableInTouchMode(true);
                    habit.setFocusableInTouchMode(true);
                    hope.setFocusableInTouchMode(true);
                }
            }
        });
    }
    private void setup(){
        // Copies Base.infocard into the fields: myclass shows the department, intro shows getBe
        // and habit shows getLike.
        school.setText(Base.infocard.getSchool());
        myclass.setText(Base.infocard.getDepartment());
        height.setText(Base.infocard.getHeight());
        age.setText(Base.infocard.getAge());
        intro.setText(Base.infocard.getBe());
        habit.setText(Base.infocard.getLike());
        hope.setText(Base.infocard.getHope());
    }
    /**
     * Checks the fields in display order and stops at the first empty one, focusing it; with
     * height and age both empty, only height gets focus.
     */
    private boolean checkfill(){
        if(school.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            school.requestFocus();
            return false;
        }
        if(myclass.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            myclass.requestFocus();
            return false;
        }
        if(height.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            height.requestFocus();
            return false;
        }
        if(age.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            age.requestFocus();
            return false;
        }
        if(intro.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            intro.requestFocus();
            return false;
        }
        if(habit.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            habit.requestFocus();
            return false;
        }
        if(hope.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
            hope.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Opens the picker for a single image, preselecting the previous swap result; the choice comes
     * back in onActivityResult.
     */
    private void Photocallback(){
        ImagePicker.with(this)                         //  Initialize ImagePicker with activity context
                .setToolbarColor("#212121")         //  Toolbar color
                .setStatusBarColor("#000000")       //  StatusBar color
                .setToolbarTextColor("#FFFFFF")     //  Toolbar text color
                .setToolbarIconColor("#FFFFFF")     //  Toolbar icon color
                .setProgressBarColor("#4CAF50")     //  ProgressBar color
                .setBackgroundColor("#212121")      //  Background color
                .setCameraOnly(false)               //  Camera mode
                .setMultipleMode(false)              //  Select multiple images or single image
                .setFolderMode(false)               //  Folder mode
                .setShowCamera(true)                //  Show camera button
                .setFolderTitle("Albums")           //  Folder title
                .setImageTitle("Galleries")         //  Image title
                .setDoneTitle("Done")               //  Done button title
                .setLimitMessage("選一張進行替換")    //  Selection limit message
                .setMaxSize(1)                     //  Max images can be selected
                .setSavePath("Lukin")         //  Image capture folder name
                .setSelectedImages(changeimg)            //  Selected images
                .setAlwaysShowDoneButton(true)      //  Always show done button
                .setKeepScreenOn(true)              //  Keep screen on when selecting images
                .start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100: image picker request code
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // Only the first picked image is used, since the picker allows one; it is compressed
            // by ImgProcess.newcompressUri into a new URI.
            changeimg = data.getParcelableArrayListExtra("ImagePickerImages");
            Uri uri = ImgProcess.newcompressUri(changeimg.get(0),getApplicationContext());

            // Removing and then inserting at the same index replaces one URI and keeps the others
            // in place; e.g. tapping page 2 of 3 replaces entry 2, which is then uploaded as
            // <uid>/2.
            Base.urilist.remove(changeposition);
            Base.urilist.add(changeposition,uri);
            carouselView.setPageCount(Base.urilist.size());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
