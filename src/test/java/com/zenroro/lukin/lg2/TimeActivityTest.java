/*
 * Drives the timeline screen for user u1 in Taipei session 1 through the stages its Stage value
 * names. The setup writes five deadlines, in seconds, one second apart and a day ahead, and starts
 * an NtpServer; without it a row tap ends in a network toast. Each test rewrites Stage, Willing,
 * registration counts or a deadline, reopens the screen, taps a row or button, and waits for the
 * started screen, toast or dialog it ends with.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenroro.lukin.lg2.Utils.Base;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import standin.NtpServer;

public class TimeActivityTest extends AppTest {
    /**
     * Seconds since the epoch; PAST and LATER sit one day either side, and are multiplied by 1000
     * where formatted as dates.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private static final long PAST = NOW - 86400;
    private static final long LATER = NOW + 86400;
    private NtpServer ntp;

    @Before
    public void session() throws Exception {
        ntp = new NtpServer();
        signIn(UID, "google.com");
        Base.field = "Taipei";
        Base.fieldno = "1";
        Base.gender = "Male";
        // The deadlines run Sign_up, View_card, Pay, Result, then the activity date, each a second
        // apart, so none has passed until a test moves one to PAST.
        db("Activity/Taipei/Time/Sign_up").setValue(LATER);
        db("Activity/Taipei/Time/View_card").setValue(LATER + 1);
        db("Activity/Taipei/Time/Pay").setValue(LATER + 2);
        db("Activity/Taipei/Time/Result").setValue(LATER + 3);
        db("Activity/Taipei/1/Activity_time").setValue(LATER + 4);
    }

    @After
    public void stopTime() {
        ntp.close();
    }

    /**
     * The timeline of a user in the given stage, with the given Willing value.
     */
    private static TimeActivity timeline(int stage, String willing) {
        // Stage 1 writes nothing, so the user has no Stage or Willing entry; earlier writes in the
        // same test stay, since each call only overwrites these two.
        if (stage > 1) {
            db("Activity/Taipei/1/All_User/u1/Stage").setValue(String.valueOf(stage));
            db("Activity/Taipei/1/All_User/u1/Willing").setValue(willing);
        }
        TimeActivity time = start(TimeActivity.class);
        // A second of clock for the screen to load its rows before the test reads or taps them.
        idleFor(1000);
        return time;
    }

    private static void tapRow(TimeActivity time, int position) {
        ListView rows = time.findViewById(R.id.lvTrace);
        shadowOf(rows).performItemClick(position);
        idle();
    }

    /**
     * Waits for what the app's worker thread ends with: a started screen or a toast.
     */
    private static void settle(final TimeActivity time) throws InterruptedException {
        final String before = toast();
        // The wait ends on whichever comes first: a started screen, a toast other than the one
        // shown before, or a showing dialog.
        waitFor(() -> shadowOf(time).peekNextStartedActivity() != null || toast() != before
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void registered(String gender, int count) {
        // Writes keys p0 up to p(count-1); count 51 gives p0 to p50, one over the 50 that still
        // lets sign-up open.
        for (int i = 0; i < count; i++) {
            db("Activity/Taipei/1/All_User_ID/" + gender + "/p" + i).setValue("https://photos.example/p.jpg");
        }
    }

    @Test
    public void timelineShowsDeadlinesAndOpensSignUpAtFifty() throws Exception {
        registered("Male", 50);
        TimeActivity time = timeline(1, "");
        ListView rows = time.findViewById(R.id.lvTrace);
        assertEquals(5, rows.getAdapter().getCount());
        // The row shows the sign-up deadline as local date and time, followed by a fixed suffix.
        String signUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(LATER * 1000) + "止";
        assertEquals(signUp, ((TextView) rows.getChildAt(0).findViewById(R.id.tvAcceptTime)).getText().toString());
        assertEquals("報名&編輯資料卡", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAcceptStation)).getText().toString());
        // Row 4 is built through the adapter, since the list need not have a laid-out child view
        // for it.
        assertEquals("參加日期", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.tvAcceptStation)).getText().toString());
        tapRow(time, 0);
        settle(time);
        assertEquals(".Sheet.Sheet1Activity", next(time));
    }

    @Test
    public void signUpRefusedWhenFullOrPastDeadline() throws Exception {
        registered("Male", 51);
        TimeActivity time = timeline(1, "");
        tapRow(time, 0);
        settle(time);
        assertEquals("場次額滿!!", toast());
        // The session is still full here, yet the deadline toast is the one expected.
        db("Activity/Taipei/Time/Sign_up").setValue(PAST);
        time = timeline(1, "");
        tapRow(time, 0);
        settle(time);
        assertEquals("時限已到!!", toast());
        assertNull(next(time));
    }

    @Test
    public void eachStageOpensItsOwnRows() throws Exception {
        TimeActivity time = timeline(1, "");
        tapRow(time, 1);
        assertEquals("已過可排序期限", toast());
        time = timeline(2, "");
        tapRow(time, 0);
        settle(time);
        assertEquals(".Sheet.ReeditActivity", next(time));
        tapRow(time, 1);
        assertEquals(".RankActivity", next(time));
        time = timeline(3, "");
        tapRow(time, 0);
        assertEquals("已過可編輯期限", toast());
        // In stage 3, row 2 stores the Pay deadline, formatted, in Base.duration before opening
        // the stage 3 screen.
        tapRow(time, 2);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((LATER + 2) * 1000), Base.duration);
        assertEquals(".Stage3Activity", next(time));
        time = timeline(4, "");
        tapRow(time, 3);
        assertEquals(".Sheet.Stage4Activity", next(time));
    }

    @Test
    public void giveUpOnlyInStageTwoBeforeViewCard() throws Exception {
        TimeActivity time = timeline(1, "");
        click(time, R.id.giveup);
        settle(time);
        assertEquals("完成報名才可放棄", toast());
        time = timeline(2, "");
        click(time, R.id.giveup);
        settle(time);
        // Confirming the give-up dialog writes Willing 3, after which a second tap only toasts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3", value("Activity/Taipei/1/All_User/u1/Willing"));
        click(time, R.id.giveup);
        settle(time);
        assertEquals("已經放棄活動", toast());
        // Giving up closes with the View_card deadline: past it, even a stage 2 user with Willing
        // 2 is refused.
        db("Activity/Taipei/Time/View_card").setValue(PAST);
        time = timeline(2, "2");
        click(time, R.id.giveup);
        settle(time);
        assertEquals("已過最後放棄時間，請參加活動", toast());
    }

    @Test
    public void groupSignUpOnlyForWomenUpToStageTwo() throws Exception {
        TimeActivity time = timeline(2, "");
        // A male user is refused even in stage 2; the checks that follow need Base.gender Female.
        click(time, R.id.accompany);
        assertEquals("不符合團報資格或時間已過", toast());
        Base.gender = "Female";
        click(time, R.id.accompany);
        assertEquals("要完成報名才能開啟同行功能唷！", toast());
        // With Together absent the user is told to sign up first; once present, even empty,
        // tapping opens a dialog.
        db("Activity/Taipei/1/All_User/u1/Together").setValue("");
        click(time, R.id.accompany);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", value("Activity/Taipei/1/All_User/u1/Together"));
        // This dialog shows the user's own id and writes the text typed in its field to Together.
        click(time, R.id.accompany);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("u1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("p9");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("p9", value("Activity/Taipei/1/All_User/u1/Together"));
        time = timeline(3, "");
        click(time, R.id.accompany);
        assertEquals("不符合團報資格或時間已過", toast());
    }

    @Test
    public void noDeadlinesLeaveTheTimelineEmpty() {
        // With no deadlines the screen sets no adapter on the list.
        db("Activity/Taipei/Time").removeValue();
        TimeActivity time = timeline(1, "");
        assertNull(((ListView) time.findViewById(R.id.lvTrace)).getAdapter());
    }

    @Test
    public void noTimeServerMeansCheckTheNetwork() throws Exception {
        // Closed before the screen opens, so the row tap ends in a toast and starts no screen.
        ntp.close();
        TimeActivity time = timeline(1, "");
        tapRow(time, 0);
        settle(time);
        assertEquals("請檢查網路連線", toast());
        assertNull(shadowOf(time).peekNextStartedActivity());
    }
}
