/*
 * Second step of the sign-up flow. The user picks up to five photos; each is compressed and its
 * Uri kept in the shared Base.urilist, which the carousel displays. The list is cleared on create
 * and replaced on every pick, so it holds only the latest selection. Tapping a photo opens it in a
 * zoomable dialog, and confirm opens Sheet3Activity only when at least one photo is chosen.
 */
package com.zenroro.lukin.lg2.Sheet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.ImgProcess;
import com.zenroro.lukin.lg2.Utils.TouchImageView;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;

public class Sheet2Activity extends AppCompatActivity {
    private Button choose, confirm;
    /**
     * Last picker selection; passing it back to the picker keeps it preselected when the picker
     * reopens.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private CarouselView carouselView;
    /**
     * Static handle to the running instance, set in onCreate.
     */
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Cleared on each create, so the list never carries URIs from an earlier pass through this
        // screen.
        Base.urilist.clear();
        setContentView(R.layout.activity_sheet2);
        carouselView = findViewById(R.id.pickphoto);
        carouselView.stopCarousel();
        carouselView.setPageCount(0);
        carouselView.setImageListener(imageListener);

        carouselView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Sheet2Activity.this);
                // The inflated root is cast to TouchImageView, so the imagetest layout must have
                // one as its root view.
                View view = LayoutInflater.from(Sheet2Activity.this).inflate(R.layout.imagetest, null);
                Picasso.get().load(Base.urilist.get(position)).into((TouchImageView)view);
                dialog.setView(view);
                AlertDialog zoom = dialog.create();
                Window window = zoom.getWindow();
                // Window size and gravity are set before show, so the dialog wraps the image and
                // is centered.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                zoom.show();
            }
        });

        choose = findViewById(R.id.choosepic);
        confirm = findViewById(R.id.confirmpic);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photocallback();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next step is reached only with at least one chosen photo.
                if(!Base.urilist.isEmpty()){
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), Sheet3Activity.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(getApplicationContext(), "至少一張照片唷", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            images = data.getParcelableArrayListExtra("ImagePickerImages");
            // A new pick replaces the old list rather than adding to it; for example, picking 3
            // after 5 leaves 3.
            if(!Base.urilist.isEmpty()){
                Base.urilist.clear();
            }
            for(int i = 0 ; i < images.size() ; i ++){
                // Each picked image is compressed first, and the list stores the resulting Uri.
                Uri uri = ImgProcess.newcompressUri(images.get(i), getApplicationContext());
                Base.urilist.add(uri);
            }
            // An empty pick shows the placeholder background with zero pages; otherwise the
            // background is removed and one page is shown per Uri.
            if(Base.urilist.isEmpty()){
                carouselView.setBackgroundResource(R.drawable.emptyphoto_07);
                carouselView.setPageCount(0);
            }
            else{
                carouselView.setBackground(null);
                carouselView.setPageCount(Base.urilist.size());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the picker in multi-select mode, capped at five images, with the previous selection
     * preselected.
     */
    private void photocallback(){
        ImagePicker.with(this)
                .setToolbarColor("#212121")
                .setStatusBarColor("#000000")
                .setToolbarTextColor("#FFFFFF")
                .setToolbarIconColor("#FFFFFF")
                .setProgressBarColor("#4CAF50")
                .setBackgroundColor("#212121")
                .setCameraOnly(false)
                .setMultipleMode(true)
                .setFolderMode(false)
                .setShowCamera(true)
                .setFolderTitle("Albums")
                .setImageTitle("Galleries")
                .setDoneTitle("Done")
                .setLimitMessage("最多五張圖片唷！")
                .setMaxSize(5)
                .setSavePath("Lukin")
                .setSelectedImages(images)
                .setAlwaysShowDoneButton(true)
                .setKeepScreenOn(true)
                .start();
    }

    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            // Guards against loading while the list is empty; each page is resized to 500 by 500
            // and center-cropped.
            if(!Base.urilist.isEmpty()){
                Picasso.get().load(Base.urilist.get(position)).resize(500, 500).centerCrop().into(imageView);
            }
        }
    };
}
