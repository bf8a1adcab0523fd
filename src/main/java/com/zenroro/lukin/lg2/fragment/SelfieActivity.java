/*
 * Lets the user pick one image, shows a compressed copy, and uploads it as the user's selfie when
 * the send button is pressed. The picker opens straight from onCreate; a cancelled or failed pick
 * returns to HomeActivity. After upload, the download URL is written to the profile's Photo field.
 * It is also written into an activity's user list under the user's gender when the profile's
 * Carding entry names one. Finally the old HomeActivity is finished and a new one is started on
 * page 2.
 */
package com.zenroro.lukin.lg2.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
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
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.ImgProcess;
import com.zenroro.lukin.lg2.Utils.TouchImageView;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.Iterator;

public class SelfieActivity extends AppCompatActivity implements View.OnClickListener{
    private Uri imguri;
    private ArrayList<Image> images = new ArrayList<>();
    private Bitmap bitmap;
    private Boolean touched = false;
    /**
     * A fixed path per user, so each upload overwrites the previous selfie stored at the same
     * location.
     */
    private StorageReference selfieref = FirebaseStorage.getInstance().getReference().child(Base.user.getUid()).child("Selfie");
    private Intent openMainActivity;
    private TouchImageView touchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);
        openMainActivity = new Intent(getApplicationContext(), HomeActivity.class);
        // REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking another
        // copy.
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        touchImageView = findViewById(R.id.newselfie);
        Button selfiesend = findViewById(R.id.selfiesend);
        selfiesend.setOnClickListener(this);
        cameracallback();
    }

    private void cameracallback() {
        // The result comes back to onActivityResult with request code 100 and the picks under
        // "ImagePickerImages". Multiple mode is off, and earlier picks are passed in as already
        // selected.
        ImagePicker.with(this)
                .setCameraOnly(false)
                .setMultipleMode(false)
                .setFolderMode(false)
                .setShowCamera(true)
                .setFolderTitle("Albums")
                .setImageTitle("Galleries")
                .setDoneTitle("Done")
                .setMaxSize(5)
                .setBackgroundColor("#212121")
                .setProgressBarColor("#4CAF50")
                .setStatusBarColor("#000000")
                .setToolbarColor("#212121")
                .setToolbarTextColor("#FFFFFF")
                .setToolbarIconColor("#FFFFFF")
                .setLimitMessage("最多五張圖片唷！")
                .setSelectedImages(images)
                .setSavePath("Lukin")
                .setAlwaysShowDoneButton(true)
                .setKeepScreenOn(true)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, including a cancelled pick or missing data, leaves this screen for
        // HomeActivity.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {

            // Get a list of picked images
            images = data.getParcelableArrayListExtra("ImagePickerImages");
            // Only the first picked image is used. Its compressed copy is both shown here and
            // uploaded later by onClick.
            imguri = ImgProcess.newcompressUri(images.get(0), getApplicationContext());
            touchImageView.setImageURI(imguri);

        } else {
            // Brings HomeActivity forward using the reorder flag set in onCreate.
            startActivityIfNeeded(openMainActivity, 0);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(getApplicationContext(), "上傳中...", Toast.LENGTH_SHORT).show();
        // getDownloadUrl runs only after a successful upload; a failed one would give the URL of
        // the earlier selfie at the same path.
        selfieref.putFile(imguri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                // A failed upload stops here with a toast, before the download URL or any database
                // value is touched.
                if (!task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "上傳失敗，請檢查網路連線", Toast.LENGTH_SHORT).show();
                    return;
                }
                selfieref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {
                        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("ID").child(Base.user.getUid()).child("Profile");
                        // Written without waiting for it to complete; the Carding read below
                        // starts at once.
                        userRef.child("Photo").setValue(uri.toString());
                        //確認是否有活動
                        userRef.child("Carding").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Only the first child of Carding is checked, and its key and
                                // value together name the activity. Example: key k with value v
                                // writes the URL to Activity/k/v/All_User_ID/<gender>/<uid>. A key
                                // or value equal to "x" skips the write.
                                Iterator<DataSnapshot> items = dataSnapshot.getChildren().iterator();
                                if(items.hasNext()){
                                    DataSnapshot item = items.next();
                                    if(!item.getKey().equals("x")&&!item.getValue().toString().equals("x"))
                                        FirebaseDatabase.getInstance().getReference().child("Activity").child(item.getKey()).child(item.getValue().toString()).child("All_User_ID").child(Base.gender).child(Base.user.getUid()).setValue(uri.toString());
                                }
                                // Finishes the old HomeActivity and starts a fresh one with
                                // Base.pagenumber 2. After its one-second delay, the new screen
                                // opens the settings page. That page is built again and loads
                                // Base.photourl.
                                HomeActivity.instance.finish();
                                Base.pagenumber = 2;
                                Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Toast.makeText(getApplicationContext(), "請檢查網路連線", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        });

    }
}
