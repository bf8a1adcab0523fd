/*
 * Tests of the card re-edit screen, which loads ID/u1/Card into locked fields and photo_list into
 * a carousel. editcardbutton unlocks the fields, and send saves the card and finishes. Tapping a
 * carousel page opens a dialog whose positive, negative and neutral buttons replace that photo,
 * add one or delete it. Each picked image is uploaded and its download URL written into photo_list
 * at once. The list is kept between one and five photos.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.zenroro.lukin.lg2.Sheet.Infocard;
import com.zenroro.lukin.lg2.Sheet.ReeditActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class ReeditActivityTest extends AppTest {
    @Before
    public void user() {
        signIn(UID, "google.com");
        // The profile photo is what the photo list starts from when the card has none.
        db("ID/u1/Profile/Photo").setValue("https://photos.example/u1.jpg");
    }

    private static void photos(String... urls) {
        db("ID/u1/Card/photo_list").setValue(Arrays.asList(urls));
    }

    /**
     * Taps the carousel's first page and answers its dialog with the given button.
     */
    private static void photoAction(ReeditActivity edit, int button) {
        // Only the first page is tapped, so replace and delete always act on index 0.
        CardWizardTest.pages(edit, R.id.carouselView).getChildAt(0).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static String photo(int i) {
        Object url = value("ID/u1/Card/photo_list/" + i);
        // Returns null when the index is absent, which is how a list shortened by deletion is
        // checked.
        return url == null ? null : url.toString();
    }

    @Test
    public void reeditLoadsChangesPhotosAndSavesTheCard() throws Exception {
        db("ID/u1/Card").setValue(new Infocard("NTU", "EE", "170", "25", "hi", "tea", "fun"));
        photos("https://photos.example/a.jpg", "https://photos.example/b.jpg");
        ReeditActivity edit = start(ReeditActivity.class);
        EditText school = edit.findViewById(R.id.schooldone);
        assertEquals("NTU", school.getText().toString());
        assertEquals("tea", ((EditText) edit.findViewById(R.id.habitdone)).getText().toString());
        assertEquals(2, CardWizardTest.pages(edit, R.id.carouselView).getAdapter().getCount());
        // Fields start unfocusable; after editcardbutton the school field takes focus.
        assertFalse(school.isFocusable());
        click(edit, R.id.editcardbutton);
        assertTrue(school.isFocused());
        school.setText("NTHU");

        photoAction(edit, DialogInterface.BUTTON_POSITIVE);
        pick(edit, picture());
        // Replacing index 0 writes an uploaded URL whose object path starts in the uid's folder,
        // encoded as u1%2F.
        assertTrue(photo(0).contains("/o/u1%2F"));
        idleFor(1000);
        photoAction(edit, DialogInterface.BUTTON_NEGATIVE);
        pick(edit, picture());
        String added = photo(2);
        assertTrue(added.contains("/o/u1%2F"));
        // Deleting index 0 shifts the list: b moves to 0, the added photo to 1, and index 2
        // becomes empty.
        photoAction(edit, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("https://photos.example/b.jpg", photo(0));
        assertNull(photo(2));

        click(edit, R.id.send);
        // The saved card holds the typed school and the untouched hope, and the photo list stays
        // as last edited.
        assertEquals("NTHU", value("ID/u1/Card/school"));
        assertEquals("fun", value("ID/u1/Card/hope"));
        assertEquals("https://photos.example/b.jpg", photo(0));
        assertEquals(added, photo(1));
        // Back to the timeline through startActivityIfNeeded, which Robolectric doesn't record.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void addAfterDeleteKeepsEveryPhoto() throws Exception {
        photos("https://photos.example/a.jpg", "https://photos.example/b.jpg", "https://photos.example/c.jpg");
        ReeditActivity edit = start(ReeditActivity.class);
        // With a, b and c listed, an add puts the upload at index 3; deleting a shifts it to 2,
        // and the next add takes index 3.
        photoAction(edit, DialogInterface.BUTTON_NEGATIVE);
        pick(edit, picture());
        String earlier = photo(3);
        byte[] stored = fetch(earlier);
        // Uploads are named by their send time, so the next pick comes a moment later.
        idleFor(1000);
        photoAction(edit, DialogInterface.BUTTON_NEUTRAL);
        photoAction(edit, DialogInterface.BUTTON_NEGATIVE);
        pick(edit, new Image("src/main/res/drawable/one_05.png"));
        assertEquals("https://photos.example/c.jpg", photo(1));
        assertEquals(earlier, photo(2));
        assertNotEquals(earlier, photo(3));
        // The earlier URL still serves the same bytes, so the second upload did not overwrite the
        // first.
        assertArrayEquals(stored, fetch(earlier));
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void photosStayBetweenOneAndFive() throws Exception {
        ReeditActivity edit = start(ReeditActivity.class);
        // With no card photos the list starts from the profile photo, and deleting that only photo
        // is refused with a toast and leaves it in place.
        assertEquals("https://photos.example/u1.jpg", photo(0));
        photoAction(edit, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("資料卡至少要一張照片", toast());
        assertEquals("https://photos.example/u1.jpg", photo(0));

        // With five photos, an add is refused with a toast and no image picker is started.
        photos("1", "2", "3", "4", "5");
        edit = start(ReeditActivity.class);
        photoAction(edit, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("照片已達最高上限五張", toast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void emptyFieldIsRefusedWithFocus() {
        // An empty height makes send toast, move focus to heightdone and start nothing.
        db("ID/u1/Card").setValue(new Infocard("NTU", "EE", "", "25", "hi", "tea", "fun"));
        ReeditActivity edit = start(ReeditActivity.class);
        click(edit, R.id.editcardbutton);
        click(edit, R.id.send);
        assertEquals("請填妥資料", toast());
        assertTrue(edit.findViewById(R.id.heightdone).isFocused());
        assertNull(next(edit));
    }
}
