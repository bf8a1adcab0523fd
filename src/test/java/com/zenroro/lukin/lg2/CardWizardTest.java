/*
 * Drives the card wizard under Robolectric. Sheet1 to Sheet5 take school, department, height, age,
 * photos, intro, habit and hope. SheetdoneActivity shows them for review and editing, and its send
 * button writes the card and the enrolment. Setup signs in u1 with field Taipei, session 1, and
 * writes that field's deadlines and session time. The tests check each step's next activity, the
 * stored database values, and the refusals for empty input.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.synnapps.carouselview.CarouselView;
import com.zenroro.lukin.lg2.Sheet.Infocard;
import com.zenroro.lukin.lg2.Sheet.Sheet1Activity;
import com.zenroro.lukin.lg2.Sheet.Sheet2Activity;
import com.zenroro.lukin.lg2.Sheet.Sheet3Activity;
import com.zenroro.lukin.lg2.Sheet.Sheet4Activity;
import com.zenroro.lukin.lg2.Sheet.Sheet5Activity;
import com.zenroro.lukin.lg2.Sheet.SheetdoneActivity;
import com.zenroro.lukin.lg2.Utils.Base;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class CardWizardTest extends AppTest {
    @Before
    public void session() {
        signIn(UID, "google.com");
        Base.field = "Taipei";
        Base.fieldno = "1";
        Base.gender = "Male";
        Base.photourl = "https://photos.example/u1.jpg";
        // The four deadlines and the session time all get the same value, so every Time node the
        // wizard screens read is present.
        for (String deadline : new String[]{"Sign_up", "View_card", "Pay", "Result"}) {
            db("Activity/Taipei/Time/" + deadline).setValue(2000000000L);
        }
        db("Activity/Taipei/1/Activity_time").setValue(2000000000L);
        // A dummy Carding child: the send flow must remove it and record Taipei with session 1.
        db("ID/u1/Profile/Carding/x").setValue("x");
    }

    /**
     * The carousel's first child is its ViewPager. Its adapter counts the shown photos, and its
     * pages take the clicks.
     */
    static ViewPager pages(Activity a, int id) {
        return (ViewPager) ((CarouselView) a.findViewById(id)).getChildAt(0);
    }

    @Test
    public void wizardBuildsReviewsAndSendsTheCard() throws Exception {
        // Started first because a successful send must finish TimeActivity, which is checked after
        // the send.
        TimeActivity time = start(TimeActivity.class);
        Sheet1Activity sheet1 = start(Sheet1Activity.class);
        type(sheet1, R.id.schooledit, "NTU");
        type(sheet1, R.id.classedit, "EE");
        type(sheet1, R.id.heightedit, "170");
        type(sheet1, R.id.ageedit, "25");
        click(sheet1, R.id.sheet2next);
        assertEquals(".Sheet.Sheet2Activity", next(sheet1));

        Sheet2Activity sheet2 = start(Sheet2Activity.class);
        click(sheet2, R.id.choosepic);
        // Each picked image becomes one compressed Uri in Base.urilist and one carousel page, so
        // two picks give 2 and 2.
        pick(sheet2, picture(), picture());
        assertEquals(2, Base.urilist.size());
        assertEquals(2, pages(sheet2, R.id.pickphoto).getAdapter().getCount());
        click(sheet2, R.id.confirmpic);
        assertEquals(".Sheet.Sheet3Activity", next(sheet2));

        Sheet3Activity sheet3 = start(Sheet3Activity.class);
        type(sheet3, R.id.introedit, "hi");
        click(sheet3, R.id.intronext);
        assertEquals(".Sheet.Sheet4Activity", next(sheet3));
        Sheet4Activity sheet4 = start(Sheet4Activity.class);
        type(sheet4, R.id.habitedit, "tea");
        click(sheet4, R.id.hopenext);
        assertEquals(".Sheet.Sheet5Activity", next(sheet4));
        Sheet5Activity sheet5 = start(Sheet5Activity.class);
        type(sheet5, R.id.hopeedit, "fun");
        click(sheet5, R.id.hopenext);
        assertEquals(".Sheet.SheetdoneActivity", next(sheet5));

        SheetdoneActivity done = start(SheetdoneActivity.class);
        // Opening the review screen finishes the earlier wizard screens.
        assertTrue(sheet1.isFinishing() && sheet2.isFinishing() && sheet5.isFinishing());
        EditText school = done.findViewById(R.id.schooldone);
        assertEquals("NTU", school.getText().toString());
        assertEquals("fun", ((EditText) done.findViewById(R.id.hopedone)).getText().toString());
        assertFalse(school.isFocusable());
        // The edit button toggles editing. The first press makes the fields focusable and focuses
        // school; the second press locks them again, keeping the typed change.
        click(done, R.id.editcardbutton);
        assertTrue(school.isFocused());
        type(done, R.id.schooldone, "NTHU");
        click(done, R.id.editcardbutton);
        assertFalse(school.isFocusable());

        // Index 1 is the second photo. Clicking its page opens the picker, and the answer replaces
        // that slot in place, so the count stays 2 while the Uri changes.
        Uri first = Base.urilist.get(1);
        pages(done, R.id.carouselView).getChildAt(1).performClick();
        pick(done, picture());
        assertEquals(2, Base.urilist.size());
        assertNotEquals(first, Base.urilist.get(1));

        // Send uploads the photos, then writes the card under ID/u1/Card and the enrolment under
        // Activity/Taipei/1, and swaps the Carding entry.
        click(done, R.id.send);
        assertTrue(time.isFinishing());
        DataSnapshot card = read("ID/u1/Card");
        assertEquals("NTHU", card.child("school").getValue());
        assertEquals("EE", card.child("department").getValue());
        assertEquals("hi", card.child("be").getValue());
        assertEquals("tea", card.child("like").getValue());
        // Photo URLs name the storage path u1/<index>, URL-encoded, so the second photo ends in
        // u1%2F1.
        assertTrue(card.child("photo_list/1").getValue().toString().endsWith("/o/u1%2F1?alt=media"));
        DataSnapshot entry = read("Activity/Taipei/1/All_User/u1");
        // Stage is stored as the string 2 and Willing as an empty string, not as numbers or null.
        assertEquals("2", entry.child("Stage").getValue());
        assertEquals("", entry.child("Willing").getValue());
        assertNull(value("ID/u1/Profile/Carding/x"));
        assertEquals("1", value("ID/u1/Profile/Carding/Taipei"));
        assertEquals("https://photos.example/u1.jpg", value("Activity/Taipei/1/All_User_ID/Male/u1"));
        assertEquals(".TimeActivity", next(done));
        assertTrue(done.isFinishing());
    }

    @Test
    public void failedPhotoUploadKeepsTheUserOnTheCard() throws Exception {
        // A prefilled card, so the wizard screens open with every field set and only the photos
        // decide the outcome.
        Base.infocard = new Infocard("NTU", "EE", "170", "25", "hi", "tea", "fun");
        for (Class<? extends Activity> step : Arrays.asList(TimeActivity.class, Sheet1Activity.class, Sheet2Activity.class,
                Sheet3Activity.class, Sheet4Activity.class, Sheet5Activity.class)) {
            start(step);
        }
        Base.urilist.add(Uri.fromFile(new File(picture().getPath())));
        // The second Uri names a missing file, so its upload fails. The send must then stop with a
        // toast, before any enrolment is written or a screen is started.
        Base.urilist.add(Uri.fromFile(new File("/gone/photo.jpg")));
        SheetdoneActivity done = start(SheetdoneActivity.class);
        click(done, R.id.send);
        assertEquals("上傳失敗，請檢查連線", toast());
        assertNull(value("Activity/Taipei/1/All_User/u1"));
        assertNull(next(done));
        assertFalse(done.isFinishing());
    }

    @Test
    public void eachStepRefusesEmptyFields() {
        Sheet1Activity sheet1 = start(Sheet1Activity.class);
        type(sheet1, R.id.schooledit, "NTU");
        type(sheet1, R.id.heightedit, "170");
        click(sheet1, R.id.sheet2next);
        // Department and age are still blank. The step shows the fill-in toast, focuses the
        // department field and starts nothing.
        assertEquals("請填妥資料", toast());
        assertTrue(sheet1.findViewById(R.id.classedit).isFocused());
        assertNull(next(sheet1));

        Sheet2Activity sheet2 = start(Sheet2Activity.class);
        click(sheet2, R.id.confirmpic);
        assertEquals("至少一張照片唷", toast());
        assertNull(next(sheet2));

        for (Class<? extends Activity> step : Arrays.asList(Sheet3Activity.class, Sheet4Activity.class, Sheet5Activity.class)) {
            Activity sheet = start(step);
            // Reset so each pass reads only this screen's toast and not the earlier screen's
            // identical text.
            ShadowToast.reset();
            click(sheet, step == Sheet3Activity.class ? R.id.intronext : R.id.hopenext);
            assertEquals("請填妥資料", toast());
            assertNull(next(sheet));
        }

        // Age is blank in the prefilled card, so the review screen's send must refuse too and
        // write no card.
        Base.infocard = new Infocard("NTU", "EE", "170", "", "hi", "tea", "fun");
        start(Sheet1Activity.class);
        start(Sheet2Activity.class);
        start(Sheet3Activity.class);
        start(Sheet4Activity.class);
        start(Sheet5Activity.class);
        SheetdoneActivity done = start(SheetdoneActivity.class);
        click(done, R.id.send);
        assertEquals("請填妥資料", toast());
        assertNull(value("ID/u1/Card"));
        assertNull(next(done));
    }
}
