/*
 * Tests of the two result screens for Taipei session 1, which read the user's entry under
 * All_User. Stage3Activity picks its text and picture from Peered and Match_status. A peer with
 * status "1" shows the payment notice, Peered "0" asks for feedback, and other statuses report a
 * random pairing. Tapping the match picture fetches a page from ResultServer into Base.html, which
 * PayActivity then loads. Stage4Activity shows the peer's photo only when both sides' Check_pay
 * are "1".
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.lukin.lg2.Sheet.Stage4Activity;
import com.zenroro.lukin.lg2.Utils.Base;

import org.junit.Before;
import org.junit.Test;

import standin.ResultServer;

public class ResultScreensTest extends AppTest {
    private static final String ALL = "Activity/Taipei/1/All_User/";

    @Before
    public void session() {
        signIn(UID, "google.com");
        Base.field = "Taipei";
        Base.fieldno = "1";
        // Base.duration is the deadline written into the payment notice.
        Base.duration = "2030-01-01 00:00:00";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int picture(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void matchShowsPaymentNoticeAndPicturePostsToResultServer() throws Exception {
        db(ALL + "u1/Peered").setValue("m9");
        db(ALL + "u1/Match_status").setValue("1");
        try (ResultServer server = new ResultServer()) {
            final Stage3Activity result = start(Stage3Activity.class);
            assertEquals("恭喜配對成功", text(result, R.id.stage3result));
            assertEquals(R.drawable.qmark, picture(result, R.id.stage3img));
            LinearLayout box = result.findViewById(R.id.feedbackll);
            assertEquals("請在2030-01-01 00:00:00之前完成繳費，若有任何疑問，請私訊粉專或是App管理員",
                    ((TextView) box.getChildAt(box.getChildCount() - 1)).getText().toString());
            click(result, R.id.stage3img);
            // The page arrives off the main thread, so the test waits until a next activity is
            // queued, and the server must stay open until then.
            waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        }
        // The stored page holds the uid, area, session and unpaid status, so those values reached
        // the server.
        assertTrue(Base.html.contains("<p>ID: u1</p><p>Field: Taipei</p><p>Session: 1</p><p>Status: unpaid</p>"));
        PayActivity pay = start(PayActivity.class);
        // PayActivity shows Base.html in its WebView through loadDataWithBaseURL.
        assertEquals(Base.html, shadowOf((WebView) pay.findViewById(R.id.paypage)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void noMatchTakesFeedbackAndOtherStatusIsRandomPair() {
        db(ALL + "u1/Peered").setValue("0");
        Stage3Activity result = start(Stage3Activity.class);
        assertEquals(R.drawable.cross, picture(result, R.id.stage3img));
        assertTrue(text(result, R.id.stage3result).startsWith("這次緣份未到"));
        // Typing feedback and pressing send finishes the screen.
        type(result, R.id.dialogmessage, "more people");
        click(result, R.id.dialogsend);
        assertTrue(result.isFinishing());

        db(ALL + "u1/Peered").setValue("m9");
        // A peer with Match_status "0" is the random-pairing case, which has no feedback send
        // button.
        db(ALL + "u1/Match_status").setValue("0");
        result = start(Stage3Activity.class);
        assertEquals("您沒有配對成功，我們幫您隨機配對一個異性", text(result, R.id.stage3result));
        assertNull(result.findViewById(R.id.dialogsend));
    }

    @Test
    public void finalResultShowsPeerWhenBothPaid() throws Exception {
        db(ALL + "u1/Check_pay").setValue("1");
        db(ALL + "u1/Peered").setValue("m9");
        db(ALL + "m9/Check_pay").setValue("1");
        // A local file lets the photo load finish, and the test waits until the circle view holds
        // a drawable.
        db("ID/m9/Profile/Photo").setValue("file://" + picture().getPath());
        final Stage4Activity result = start(Stage4Activity.class);
        assertEquals("命中注定就是你！", text(result, R.id.stage4text));
        waitFor(() -> ((ImageView) result.findViewById(R.id.stage4circleview)).getDrawable() != null);
        assertTrue(((ImageView) result.findViewById(R.id.stage4circleview)).getDrawable() != null);
    }

    @Test
    public void finalResultWithoutPeerPaymentShowsNoPayment() {
        db(ALL + "u1/Check_pay").setValue("1");
        db(ALL + "u1/Peered").setValue("m9");
        // A peer whose Check_pay is "0" gets the nopayment background.
        db(ALL + "m9/Check_pay").setValue("0");
        Stage4Activity result = start(Stage4Activity.class);
        Drawable background = result.findViewById(R.id.stage4text).getBackground();
        assertEquals(R.drawable.nopayment, shadowOf(background).getCreatedFromResId());

        // Even with the peer's Check_pay removed entirely and only Stage left, the nopayment
        // background appears and the text stays empty.
        db(ALL + "m9").removeValue();
        db(ALL + "m9/Stage").setValue("2");
        result = start(Stage4Activity.class);
        assertEquals(R.drawable.nopayment, shadowOf(result.findViewById(R.id.stage4text).getBackground()).getCreatedFromResId());
        assertEquals("", text(result, R.id.stage4text));
    }
}
