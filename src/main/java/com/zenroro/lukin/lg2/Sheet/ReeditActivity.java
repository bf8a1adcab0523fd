/*
 * Lets the signed-in user view and edit their profile card: seven text fields plus up to five
 * photos, read once from the user's Card node when the activity starts. Tapping a photo offers
 * replace, add or delete. Replace and add open the image picker, and onActivityResult uploads the
 * pick, puts its download URL into imgurl and rewrites photo_list. The text fields start read-only
 * and the edit button toggles them. Send requires all seven to be filled, writes the card and
 * photo list, brings TimeActivity forward and finishes.
 */
package com.zenroro.lukin.lg2.Sheet;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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

/**
 * Both buttons, send and edit, share the one onClick below, which dispatches by view id.
 */
public class    ReeditActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText school, department, height, age, be, like, hope;
    /**
     * Points at ID/<uid>/Card and is built during field initialization, so Base.user must already
     * be set when this activity is created.
     */
    private DatabaseReference card = FirebaseDatabase.getInstance().getReference().child("ID").child(Base.user.getUid()).child("Card");
    /**
     * Storage folder named after the user's uid; each upload goes into it as its own object.
     */
    private StorageReference storageref = FirebaseStorage.getInstance().getReference().child(Base.user.getUid());
    private ScrollView scrollView;
    /**
     * Index in imgurl that the next picked image fills. It is set just before the picker opens and
     * kept with each upload when the picked image arrives.
     */
    private int changeposition;
    /**
     * Latest picker result; it is handed back to the picker as the preselection, and only its
     * first image is uploaded.
     */
    private ArrayList<Image> changeimg = new ArrayList<>();
    private CarouselView carouselView;
    /**
     * Download URLs of the card photos in carousel order. Every change resets the carousel page
     * count from its size, and the whole list is saved as photo_list.
     */
    private ArrayList<String> imgurl = new ArrayList<>();
    /**
     * True while the text fields are editable; the edit button flips it.
     */
    private boolean editcheck = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reedit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // init must run before the database read, because the read callback writes into the views
        // and carousel that init finds.
        init();

        // Reads the card once rather than listening, so this screen's own later writes do not
        // refill the fields.
        card.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    // Maps the snapshot onto Infocard and fills the seven fields; any exception
                    // from mapping or filling goes to the catch below.
                    Infocard infocard = dataSnapshot.getValue(Infocard.class);
                    setup(infocard);
                }
                catch(Exception e){
                    Log.d("tag", "here to recover");
                    Infocard infocard = new Infocard();
                    if(!dataSnapshot.child("school").exists()){
                        infocard.setSchool("");
                    }
                    if(!dataSnapshot.child("department").exists()){
                        infocard.setDepartment("");
                    }
                    if(!dataSnapshot.child("height").exists()){
                        infocard.setHeight("");
                    }
                    if(!dataSnapshot.child("age").exists()){
                        infocard.setAge("");
                    }
                    if(!dataSnapshot.child("be").exists()){
                        infocard.setBe("");
                    }
                    if(!dataSnapshot.child("like").exists()){
                        infocard.setLike("");
                    }
                    if(!dataSnapshot.child("hope").exists()){
                        infocard.setHope("");
                    }
                }

                // A list saved with setValue(imgurl) is stored as children keyed 0, 1, 2 and so
                // on, which the database returns in that numeric order, so the carousel order
                // matches the saved order.
                if(dataSnapshot.hasChild("photo_list")){
                    for(DataSnapshot imgurlsnapshot : dataSnapshot.child("photo_list").getChildren()){
                        imgurl.add(imgurlsnapshot.getValue().toString());
                    }
                    // The page count is set only after the list is filled, because the
                    // ImageListener reads imgurl by page position.
                    carouselView.setPageCount(imgurl.size());
                }
                else{
                    // No photo list on the card yet: seed it from the profile photo
                    Log.d("tag", "here to recover photo");
                    // Reads ID/<uid>/Profile/Photo once, adds its value as the only card photo and
                    // saves that one-entry list as photo_list before showing it.
                    FirebaseDatabase.getInstance().getReference().child("ID").child(Base.user.getUid()).child("Profile").child("Photo").
                            addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    imgurl.add(dataSnapshot.getValue().toString());
                                    card.child("photo_list").setValue(imgurl);
                                    carouselView.setPageCount(imgurl.size());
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

        // Each carousel tap opens a three-button dialog for the tapped page; position is final so
        // that the button callbacks can use it.
        carouselView.setImageClickListener(new ImageClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(final int position) {
                new AlertDialog.Builder(ReeditActivity.this).setPositiveButton("替換照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replace: the upload callback will overwrite imgurl at the tapped index.
                        changeposition = position;
                        Photocallback();
                    }
                }).setNegativeButton("新增照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Add is allowed only while fewer than five photos exist. For example,
                        // with 4 photos changeposition becomes 5, which is past the list size, so
                        // the upload callback appends instead of replacing.
                        if(imgurl.size() < 5){
                            changeposition = imgurl.size() + 1;
                            Photocallback();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "照片已達最高上限五張", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNeutralButton("刪除照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete keeps at least one photo; with a single photo left, only the
                        // toast shows. After a removal, the carousel and the stored photo_list are
                        // updated together.
                        if(imgurl.size() > 1){
                            imgurl.remove(position);
                            carouselView.setPageCount(imgurl.size());
                            card.child("photo_list").setValue(imgurl);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "資料卡至少要一張照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Finds the views and wires their listeners. The ScrollView listener is attached before be,
     * like and hope are looked up; that works because it reads them only when a touch arrives.
     */
    private void init(){
        carouselView = findViewById(R.id.carouselView);
        // Auto-scrolling is stopped, and the page count stays 0 until the photo URLs are loaded.
        carouselView.stopCarousel();
        carouselView.setPageCount(0);
        carouselView.setImageListener(imageListener);

        scrollView = findViewById(R.id.scv);
        // Any touch on the outer ScrollView lets it intercept touches again, undoing the request a
        // long-text field made. Returning false leaves the event to normal handling.
        scrollView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                be.getParent().requestDisallowInterceptTouchEvent(false);
                like.getParent().requestDisallowInterceptTouchEvent(false);
                hope.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        school = findViewById(R.id.schooldone);
        like = findViewById(R.id.habitdone);
        hope = findViewById(R.id.hopedone);
        height = findViewById(R.id.heightdone);
        department = findViewById(R.id.classdone);
        be = findViewById(R.id.introdone);
        age = findViewById(R.id.agedone);

        // The three long-text fields scroll their own content.
        be.setMovementMethod(ScrollingMovementMethod.getInstance());
        like.setMovementMethod(ScrollingMovementMethod.getInstance());
        hope.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Touching a long-text field asks its parent not to intercept, so a vertical drag scrolls
        // the field's text instead of the whole page.
        be.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                be.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        like.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                like.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        hope.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hope.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // Fields start read-only; the edit button makes them focusable.
        school.setFocusable(false);
        like.setFocusable(false);
        hope.setFocusable(false);
        height.setFocusable(false);
        department.setFocusable(false);
        be.setFocusable(false);
        age.setFocusable(false);

        Button send = findViewById(R.id.send);
        send.setOnClickListener(this);
        Button editcardbutton = findViewById(R.id.editcardbutton);
        editcardbutton.setOnClickListener(this);

    }

    /**
     * Checks the fields in order: school, department, height, age, be, like, hope. The first empty
     * one gets a toast and focus, and checking stops there. Only exactly empty text fails; text
     * made only of spaces passes.
     */
    private boolean checkfill(){
        if(school.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            school.requestFocus();
            return false;
        }
        else if(department.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            department.requestFocus();
            return false;
        }
        else if(height.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            height.requestFocus();
            return false;
        }
        else if(age.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            age.requestFocus();
            return false;
        }
        else if(be.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            be.requestFocus();
            return false;
        }
        else if(like.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            like.requestFocus();
            return false;
        }
        else if(hope.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            hope.requestFocus();
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Opens the image picker for a single image, with the previous pick preselected; the result
     * comes back through onActivityResult.
     */
    private void Photocallback() {
        ImagePicker.with(this)
                .setToolbarColor("#212121")
                .setStatusBarColor("#000000")
                .setToolbarTextColor("#FFFFFF")
                .setToolbarIconColor("#FFFFFF")
                .setProgressBarColor("#4CAF50")
                .setBackgroundColor("#212121")
                .setCameraOnly(false)
                .setMultipleMode(false)
                .setFolderMode(false)
                .setShowCamera(true)
                .setFolderTitle("Albums")
                .setImageTitle("Galleries")
                .setDoneTitle("Done")
                .setLimitMessage("選一張進行替換")
                .setMaxSize(1)
                .setSavePath("Lukin")
                .setSelectedImages(changeimg)
                .setAlwaysShowDoneButton(true)
                .setKeepScreenOn(true)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 100, RESULT_OK and non-null data is handled; anything
        // else goes straight to the superclass.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            changeimg = data.getParcelableArrayListExtra("ImagePickerImages");
            if (changeimg != null && !changeimg.isEmpty()) {
                // The image is compressed first and stored under its send time in ms as its name,
                // so no upload overwrites another photo's storage object.
                final Long sendtime=System.currentTimeMillis();
                // Copies changeposition now, so the async callback uses the index chosen for this
                // pick even if a later dialog choice changes the field.
                final int position=changeposition;
                // onComplete fires whether or not the upload succeeded. The URL step below acts
                // only through its success listener, and the failure toast comes from the separate
                // failure listener.
                storageref.child(String.valueOf(sendtime)).putFile(ImgProcess.newcompressUri(changeimg.get(0), getApplicationContext())).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        storageref.child(String.valueOf(sendtime)).getDownloadUrl().
                                addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        // An index inside the list replaces that photo; an add
                                        // index of size plus one is beyond the list, so the URL is
                                        // appended.
                                        if(imgurl.size() >= position){
                                            imgurl.set(position, uri.toString());
                                            carouselView.setPageCount(imgurl.size());
                                        }
                                        else{
                                            imgurl.add(uri.toString());
                                            carouselView.setPageCount(imgurl.size());
                                        }
                                        // The full list is written again after each change,
                                        // replacing the stored photo_list.
                                        card.child("photo_list").setValue(imgurl);
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(),"上傳失敗，請檢查網路連線",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads each carousel page from imgurl by position with Picasso; the page count set after
     * every list change keeps position within the list.
     */
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            Picasso.get().load(imgurl.get(position)).into(imageView);
        }
    };

    /**
     * Copies the card's seven strings into the matching fields.
     */
    private void setup(Infocard infocard){
        school.setText(infocard.getSchool());
        like.setText(infocard.getLike());
        hope.setText(infocard.getHope());
        height.setText(infocard.getHeight());
        department.setText(infocard.getDepartment());
        be.setText(infocard.getBe());
        age.setText(infocard.getAge());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send:
                if(checkfill()){
                    // setValue replaces the whole Card node, which would drop photo_list, so the
                    // photo list is written again right after it.
                    this.card.setValue(new Infocard(school.getText().toString(), department.getText().toString(),
                            height.getText().toString(), age.getText().toString(),
                            be.getText().toString(), like.getText().toString(), hope.getText().toString()));
                    this.card.child("photo_list").setValue(imgurl);
                    // REORDER_TO_FRONT brings an existing TimeActivity forward instead of stacking
                    // a new one; this screen then finishes.
                    Intent intent = new Intent(getApplicationContext(), TimeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityIfNeeded(intent, 0);
                    finish();
                }
                break;
            case R.id.editcardbutton:
                // Second press locks the fields again. setFocusable(false) also turns off
                // touch-mode focusability, and focus is then cleared from each field.
                if(editcheck){
                    editcheck = false;
                    school.setFocusable(false);
                    like.setFocusable(false);
                    hope.setFocusable(false);
                    height.setFocusable(false);
                    department.setFocusable(false);
                    be.setFocusable(false);
                    age.setFocusable(false);
                    like.clearFocus();
                    hope.clearFocus();
                    height.clearFocus();
                    department.clearFocus();
                    be.clearFocus();
                    age.clearFocus();
                    school.clearFocus();
                }
                else{
                    // First press: setFocusableInTouchMode(true) also makes each field focusable,
                    // and focus moves to school so editing can start.
                    editcheck = true;
                    like.setFocusableInTouchMode(true);
                    hope.setFocusableInTouchMode(true);
                    height.setFocusableInTouchMode(true);
                    department.setFocusableInTouchMode(true);
                    be.setFocusableInTouchMode(true);
                    age.setFocusableInTouchMode(true);
                    school.setFocusableInTouchMode(true);
                    school.requestFocus();
                }
                break;
        }
    }
}
