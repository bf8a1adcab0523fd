/*
 * Checks the selfie screen, opened over the home screen, for a signed-in male user whose profile
 * already holds an old photo. A picked picture is previewed, and sending it uploads to the storage
 * path u1/Selfie. Its download URL then replaces the photo in the profile and in the user's entry
 * of a carded session, and both screens close. A failed upload keeps the old photo and shows a
 * toast, while a cancelled pick closes the screen with nothing written.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.fragment.HomeActivity;
import com.zenroro.lukin.lg2.fragment.SelfieActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Native graphics give the picked picture real pixels to decode and draw, as the preview check
 * needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieActivityTest extends AppTest {
    @Before
    public void home() {
        signIn(UID, "google.com");
        Base.gender = "Male";
        db("ID/u1/Profile/Name").setValue("Ann");
        db("ID/u1/Profile/Gender").setValue("Male");
        db("ID/u1/Profile/Photo").setValue("https://photos.example/old.jpg");
    }

    @Test
    public void selfieIsPickedPreviewedUploadedAndShownOnHome() throws Exception {
        db("ID/u1/Profile/Carding/Taipei").setValue("1");
        // This old URL is the one the send must overwrite with the new one.
        db("Activity/Taipei/1/All_User_ID/Male/u1").setValue("https://photos.example/old.jpg");
        HomeActivity home = start(HomeActivity.class);
        SelfieActivity selfie = start(SelfieActivity.class);
        pick(selfie, picture());
        assertNotNull(((ImageView) selfie.findViewById(R.id.newselfie)).getDrawable());
        click(selfie, R.id.selfiesend);
        String url = value("ID/u1/Profile/Photo").toString();
        // The storage path u1/Selfie appears URL-encoded, with its slash as %2F.
        assertTrue(url.endsWith("/o/u1%2FSelfie?alt=media"));
        assertEquals(url, value("Activity/Taipei/1/All_User_ID/Male/u1"));
        assertTrue(home.isFinishing());
        assertEquals(2, Base.pagenumber);
        assertEquals(".fragment.HomeActivity", next(selfie));
        assertTrue(selfie.isFinishing());
    }

    @Test
    public void failedUploadKeepsTheOldPhoto() throws Exception {
        // An object already sits at u1/Selfie, so the unchanged profile photo shows the send is
        // not pointed at it when its own upload fails.
        FirebaseStorage.getInstance().getReference().child("u1/Selfie").putFile(Uri.fromFile(new File(picture().getPath())));
        start(HomeActivity.class);
        SelfieActivity selfie = start(SelfieActivity.class);
        pick(selfie, picture());
        // Deleting every file in the cache after the pick leaves the send nothing to upload, so
        // the upload fails.
        for (File compressed : selfie.getCacheDir().listFiles()) {
            compressed.delete();
        }
        click(selfie, R.id.selfiesend);
        assertEquals("上傳失敗，請檢查網路連線", toast());
        assertEquals("https://photos.example/old.jpg", value("ID/u1/Profile/Photo"));
        assertFalse(selfie.isFinishing());
    }

    @Test
    public void cancelledPickLeavesWithoutUpload() {
        start(HomeActivity.class);
        SelfieActivity selfie = start(SelfieActivity.class);
        shadowOf(selfie).receiveResult(shadowOf(selfie).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(selfie.isFinishing());
        assertEquals("https://photos.example/old.jpg", value("ID/u1/Profile/Photo"));
    }
}
