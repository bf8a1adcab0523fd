/*
 * Exercises ChatroomActivity against twenty messages in chat c1, sent alternately by u1 and u2 at
 * seconds 1000 to 1019. The list shows the newest first: it opens with the last six and loads
 * older ones ten at a time as the user scrolls toward the end. The tests cover ordering, bubble
 * sides, sending text and images, copying on long press, paging across repeated timestamps, and
 * silence after the room closes.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.LastChat;
import com.zenroro.lukin.lg2.Utils.MessageforFirebase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


public class ChatroomActivityTest extends AppTest {
    @Before
    public void chat() {
        signIn(UID, "google.com");
        Base.name = "Amy";
        // Selects chat c1 with u2, named Bob, the way a tap in the chat list sets Base.lastChat.
        Base.lastChat = new LastChat("c1", "", 0, "u2", "https://photos.example/u2.jpg", "Bob");
        for (int i = 0; i < 20; i++) {
            // Even i come from u1 and odd i from u2, so m19 is Bob's and m18 is Amy's.
            db("Messages/c1").push().setValue(new MessageforFirebase(i % 2 == 0 ? "u1" : "u2", "", "m" + i, 1000 + i));
        }
    }

    /**
     * Scrolls first so the row is bound. Scrolling near the loaded end also triggers loading of
     * older messages, which the paging tests rely on.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) ((LinearLayout) row(list, position)).getChildAt(0)).getText().toString();
    }

    @Test
    public void chatShowsLastMessagesSendsCopiesAndSendsImages() throws Exception {
        ChatroomActivity room = start(ChatroomActivity.class);
        RecyclerView list = room.findViewById(R.id.messagesList);
        // Newest first: position 0 is m19 and position 5 is m14, the oldest of the first six
        // shown.
        assertEquals("m19", text(list, 0));
        assertEquals("m14", text(list, 5));
        // Bob's m19 stands on the other side from Amy's own m18.
        assertEquals(Gravity.START, ((LinearLayout) row(list, 0)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, ((LinearLayout) row(list, 1)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        LinearLayout input = room.findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText("hello");
        input.getChildAt(2).performClick();
        idle();
        assertEquals("hello", text(list, 0));
        assertEquals("", ((EditText) input.getChildAt(1)).getText().toString());
        // A sent text updates the last message on both users' Chats entries and records the chat
        // id on the partner's side.
        assertEquals("hello", value("Chats/u1/u2/lastmessage"));
        assertEquals("hello", value("Chats/u2/u1/lastmessage"));
        assertEquals("true", value("Chats/u2/u1/chatid/c1"));

        row(list, 0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文字/圖片已複製", toast());

        ((Button) input.getChildAt(0)).performClick();
        // The picked image is uploaded and its download URL becomes the message. The row then
        // hides its text view and shows the image view instead.
        pick(room, picture());
        LinearLayout image = (LinearLayout) row(list, 0);
        assertEquals(View.GONE, image.getChildAt(0).getVisibility());
        final ImageView sent = (ImageView) image.getChildAt(1);
        assertEquals(View.VISIBLE, sent.getVisibility());
        // Picasso fetches the picture from the storage stand-in's download URL.
        waitFor(() -> sent.getDrawable() instanceof BitmapDrawable);
        assertTrue(sent.getDrawable() instanceof BitmapDrawable);
        // Push keys sort in creation order, so the last child lastKey walks to is the image
        // message.
        assertTrue(value("Messages/c1/" + lastKey() + "/message").toString()
                .startsWith("https://firebasestorage.googleapis.com/v0/b/standin.appspot.com/o/Chat%2Fc1%2F"));
        // The sender's entry gets a generic note, while the partner's entry gets the sender's
        // name, Amy, as a prefix.
        assertEquals("you sent an image...", value("Chats/u1/u2/lastmessage"));
        assertEquals("Amy:sent an image...", value("Chats/u2/u1/lastmessage"));
    }

    private static String lastKey() {
        String key = null;
        for (DataSnapshot message : read("Messages/c1").getChildren()) {
            key = message.getKey();
        }
        return key;
    }

    @Test
    public void olderMessagesLoadTenAtATimeUntilNoneAreLeft() {
        ChatroomActivity room = start(ChatroomActivity.class);
        RecyclerView list = room.findViewById(R.id.messagesList);
        // Reaching row 5 of 6 loads ten older messages: 6 + 10 = 16, the oldest being m4. Reaching
        // row 15 loads the remaining four for 20, and reaching row 19 finds none, so the count
        // stays 20.
        row(list, 5);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("m4", text(list, 15));
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("m0", text(list, 19));
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void olderMessagesOfTheSameSecondStillLoad() {
        db("Messages/c1").removeValue();
        for (int i = 0; i < 8; i++) {
            // Timestamps run 1000, 1000, 1000, 1001 and on to 1005. The first six shown are m2 to
            // m7, and m0 and m1 share m2's second. Paging by timestamp must still bring those two
            // in, giving 8.
            db("Messages/c1").push().setValue(new MessageforFirebase("u2", "", "m" + i, 1000 + Math.max(0, i - 2)));
        }
        ChatroomActivity room = start(ChatroomActivity.class);
        RecyclerView list = room.findViewById(R.id.messagesList);
        row(list, 5);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("m0", text(list, 7));
    }

    @Test
    public void closedRoomHearsNoMoreMessages() {
        ActivityController<ChatroomActivity> room = Robolectric.buildActivity(ChatroomActivity.class).setup();
        idle();
        RecyclerView list = room.get().findViewById(R.id.messagesList);
        // Once the room is destroyed its listener is gone, so the message pushed afterwards leaves
        // only the first six.
        room.pause().stop().destroy();
        db("Messages/c1").push().setValue(new MessageforFirebase("u2", "", "late", 2000));
        idle();
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
