/*
 * Covers EnrollActivity's profile form. The typed fields, a birthday from a date dialog and a
 * gender toggle are saved under ID/<uid>/Profile, and a chat with the admin under Admin is opened
 * on both sides. After a delay the app moves to HomeActivity. The saved photo depends on the
 * sign-in provider: Facebook gets a Graph picture URL built from the provider id, others keep the
 * account photo or a bundled empty photo.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.zenroro.lukin.lg2.Utils.Base;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class EnrollActivityTest extends AppTest {
    @Test
    public void enrolWritesProfileOpensAdminChatAndGoesHome() {
        signIn(UID, "facebook.com");
        db("Admin/admin1").setValue("Boss");
        EnrollActivity enroll = start(EnrollActivity.class);
        type(enroll, R.id.name, "Amy");
        enroll.findViewById(R.id.birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so 0 is January and the saved birthday reads
        // 2000/1/5.
        date.updateDate(2000, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(enroll, R.id.email, "amy@mail.example");
        type(enroll, R.id.phone, "0912");
        type(enroll, R.id.line, "amyline");
        // One click switches gender from the default Female to Male; the Google test never clicks
        // and saves Female.
        click(enroll, R.id.gender);
        click(enroll, R.id.upload);

        DataSnapshot profile = read("ID/u1/Profile");
        assertEquals("Amy", profile.child("Name").getValue());
        assertEquals("Male", profile.child("Gender").getValue());
        assertEquals("2000/1/5", profile.child("Birthday").getValue());
        assertEquals("amy@mail.example", profile.child("Email").getValue());
        assertEquals("0912", profile.child("Phone").getValue());
        assertEquals("amyline", profile.child("Line_ID").getValue());
        assertEquals("True", profile.child("Verification_Status").getValue());
        assertEquals("x", profile.child("Carding/x").getValue());
        // signIn builds the provider id as fb plus the uid, giving fbu1, and the Facebook photo
        // URL embeds that same id.
        assertEquals("fbu1", profile.child("Facebook_ID").getValue());
        assertEquals("https://graph.facebook.com/fbu1/picture?width=400&height=400", profile.child("Photo").getValue());
        // The chat id is a generated key, so it is read back from u1's side and then checked on
        // the admin's side.
        String chat = read("Chats/u1/admin1/chatid").getChildren().iterator().next().getKey();
        assertEquals("true", value("Chats/admin1/u1/chatid/" + chat));
        assertEquals("", value("Chats/u1/admin1/lastmessage"));
        assertEquals(value("Chats/u1/admin1/timestamp"), value("Chats/admin1/u1/timestamp"));
        // Advancing the clock 1500 ms lets the delayed start of HomeActivity run.
        idleFor(1500);
        assertEquals(".fragment.HomeActivity", next(enroll));
    }

    @Test
    public void googleUserKeepsAccountPhoto() {
        signIn(UID, "google.com");
        EnrollActivity enroll = start(EnrollActivity.class);
        for (int id : new int[]{R.id.name, R.id.birthday, R.id.email, R.id.phone, R.id.line}) {
            type(enroll, id, "v");
        }
        click(enroll, R.id.upload);
        assertEquals("Female", value("ID/u1/Profile/Gender"));
        // Users who did not sign in through Facebook store 0 as Facebook_ID and keep the account
        // photo URL.
        assertEquals("0", value("ID/u1/Profile/Facebook_ID"));
        assertEquals("https://photos.example/u1.jpg", value("ID/u1/Profile/Photo"));
    }

    @Test
    public void accountWithoutPhotoGetsTheEmptyPhoto() {
        // Built without signIn and with a null photo Uri, so enrolment falls back to the app's
        // empty-photo drawable resource.
        Base.user = new FirebaseUser(UID, null, Collections.singletonList(new UserInfo("google.com", "g1")));
        EnrollActivity enroll = start(EnrollActivity.class);
        for (int id : new int[]{R.id.name, R.id.birthday, R.id.email, R.id.phone, R.id.line}) {
            type(enroll, id, "v");
        }
        click(enroll, R.id.upload);
        assertEquals("android.resource://com.zenroro.lukin.lg2/drawable/emptyphoto_07", value("ID/u1/Profile/Photo"));
        idleFor(1500);
        assertEquals(".fragment.HomeActivity", next(enroll));
    }

    @Test
    public void emptyFieldIsRefusedWithFocus() {
        signIn(UID, "google.com");
        EnrollActivity enroll = start(EnrollActivity.class);
        type(enroll, R.id.name, "Amy");
        // Email and Line ID stay blank. The refusal must focus email, the first blank field, and
        // write nothing under ID/u1.
        type(enroll, R.id.birthday, "2000/1/5");
        type(enroll, R.id.phone, "0912");
        click(enroll, R.id.upload);
        assertEquals("請填妥資料", toast());
        assertTrue(enroll.findViewById(R.id.email).isFocused());
        assertEquals(null, value("ID/u1"));
    }
}
