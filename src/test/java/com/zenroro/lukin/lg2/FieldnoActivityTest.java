/*
 * Robolectric tests for the screen that lists the sessions in an area. The setup seeds two Taipei
 * sessions in Activity_quantity and three male sign-ups under session 1. Each test then starts the
 * screen with Base.field set and waits for the database reads to arrive. A row shows how many
 * sign-ups of the user's gender a session has. A tap stores that session in Base.fieldno and opens
 * the timeline, but a user carded for the area may open only their own session.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenroro.lukin.lg2.Sheet.FieldnoActivity;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.fragment.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FieldnoActivityTest extends AppTest {
    @Before
    public void sessions() {
        signIn(UID, "google.com");
        // The gender is set before the screen starts because rows count sign-ups per gender: with
        // "Male", session 1's three m entries give "3男" and session 2, with none, gives "0男".
        Base.gender = "Male";
        db("Activity_quantity/Taipei/s1").setValue("1");
        db("Activity_quantity/Taipei/s2").setValue("2");
        for (String uid : new String[]{"m1", "m2", "m3"}) {
            db("Activity/Taipei/1/All_User_ID/Male/" + uid).setValue("https://photos.example/" + uid + ".jpg");
        }
    }

    private static FieldnoActivity sessionsOf(String field) {
        // The area must be chosen before start because the screen reads it when it is created; the
        // 1200 ms idle lets the sessions and their counts arrive before any assertion.
        Base.field = field;
        FieldnoActivity sessions = start(FieldnoActivity.class);
        idleFor(1200);
        return sessions;
    }

    private static void tap(FieldnoActivity sessions, int position) {
        RecyclerView rows = sessions.findViewById(R.id.field_listview);
        // Throws NullPointerException if the row at that position has no view holder, that is, if
        // it was never laid out.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void areaListsSessionsWithCountsAndOpensTimeline() {
        db("ID/u1/Profile/Name").setValue("Ann");
        db("ID/u1/Profile/Gender").setValue("Male");
        db("ID/u1/Profile/Photo").setValue("https://photos.example/u1.jpg");
        // A Carding entry under a key other than the area ("x") leaves every Taipei session open,
        // unlike the next test.
        db("ID/u1/Profile/Carding/x").setValue("x");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.Taipei);
        assertEquals("Taipei", Base.field);
        assertEquals(".Sheet.FieldnoActivity", next(home));

        FieldnoActivity sessions = sessionsOf("Taipei");
        RecyclerView rows = sessions.findViewById(R.id.field_listview);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("3男", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fieldtext)).getText());
        assertEquals("0男", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fieldtext)).getText());
        tap(sessions, 1);
        assertEquals("2", Base.fieldno);
        assertEquals(".TimeActivity", next(sessions));
        assertTrue(sessions.isFinishing());
    }

    @Test
    public void rowOpensOnlyTheSessionSignedUpFor() {
        // The Carding value "1" under Taipei ties the user to session 1, so row 1 (session 2) is
        // refused with a toast and the screen stays, while row 0 (session 1) opens the timeline.
        db("ID/u1/Profile/Carding/Taipei").setValue("1");
        FieldnoActivity sessions = sessionsOf("Taipei");
        tap(sessions, 1);
        assertEquals("你已報名其他場活動", toast());
        assertNull(next(sessions));
        assertFalse(sessions.isFinishing());
        tap(sessions, 0);
        assertEquals(".TimeActivity", next(sessions));
    }

    @Test
    public void sessionsFollowChangesUntilTheScreenCloses() {
        ActivityController<FieldnoActivity> screen = Robolectric.buildActivity(FieldnoActivity.class);
        Base.field = "Taipei";
        screen.setup();
        idleFor(1200);
        RecyclerView rows = screen.get().findViewById(R.id.field_listview);
        // The listener stays attached while the screen lives, so a third session shows up both as
        // a third adapter item and as a third laid-out row after idle.
        db("Activity_quantity/Taipei/s3").setValue("3");
        idle();
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(3, rows.getChildCount());
        screen.pause().stop().destroy();
        // Once the screen is destroyed the toast record is cleared and the whole area removed; a
        // listener still attached would raise the no-sessions toast for the now empty area, so a
        // null toast shows it was detached.
        ShadowToast.reset();
        db("Activity_quantity/Taipei").removeValue();
        assertNull(toast());
    }

    @Test
    public void areaWithoutSessionsSaysSo() {
        // Shinchu has no Activity_quantity entry, so the screen only toasts and keeps an empty
        // list.
        FieldnoActivity sessions = sessionsOf("Shinchu");
        assertEquals("該地區尚未有活動", toast());
        assertEquals(0, ((RecyclerView) sessions.findViewById(R.id.field_listview)).getAdapter().getItemCount());
    }
}
