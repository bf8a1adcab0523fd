package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.firebase.ui.auth.AuthUI;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;
import com.zenroro.lukin.lg2.Utils.Base;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host that the app's tests share: a fresh database stand-in, Picasso's provider, a signed-in
 * user, and ways to wait for the main thread and the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String UID = "u1";

    @Before
    public void host() {
        FirebaseDatabase.reset();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Base.pagenumber = 1;
        Base.chattarget = "";
        Base.urilist.clear();
    }

    /**
     * Signs a user in through the sign-in stand-in, as LoginActivity leaves it in Base.user.
     */
    protected static FirebaseUser signIn(String uid, String provider) {
        FirebaseUser user = new FirebaseUser(uid, Uri.parse("https://photos.example/" + uid + ".jpg"),
                Collections.singletonList(new UserInfo(provider, "fb" + uid)));
        AuthUI.getInstance().signIn(user);
        return Base.user = user;
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * The value at path, read through the stand-in as the app reads it.
     */
    protected static DataSnapshot read(String path) {
        final List<DataSnapshot> read = new ArrayList<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.add(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read.get(0);
    }

    protected static Object value(String path) {
        return read(path).getValue();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread and the clock until the condition holds, for the app's worker threads
     * and Picasso's, whose loopers wait on the same clock.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(10);
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        idle();
        return controller.get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The class of the next activity that a started, or null.
     */
    protected static String next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * A picked image: a copy of a PNG in a file, as the gallery hands it over.
     */
    protected static Image picture() throws Exception {
        File file = File.createTempFile("pick", ".png");
        Files.copy(Paths.get("src/main/res/drawable/logo.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new Image(file.getPath());
    }

    /**
     * Answers the picker that a started, as the gallery would.
     */
    protected static void pick(Activity a, Image... images) {
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        // The request stands among the started activities too.
        shadowOf(a).getNextStartedActivity();
        Intent data = new Intent().putParcelableArrayListExtra("ImagePickerImages", new ArrayList<>(Arrays.asList(images)));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Every view under root of the given type, in layout order.
     */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
