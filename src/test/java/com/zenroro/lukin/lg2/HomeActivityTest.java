/*
 * Tests of the home screen, which loads the signed-in user's profile into Base and keeps a TabHost
 * and a three-page ViewPager in step. The tab widget's background changes with the page. Chats
 * under Chats/u1 are listed in timestamp order, and a settings page holds links and sign-out. Each
 * test seeds u1's profile first. The chat helper writes both the chat entry and the partner's
 * profile, because a row needs the partner's name and photo. Timed idles let database reads and
 * page setup finish before the assertions.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.fragment.HomeActivity;

import org.junit.Before;
import org.junit.Test;

public class HomeActivityTest extends AppTest {
    @Before
    public void profile() {
        signIn(UID, "google.com");
        db("ID/u1/Profile/Name").setValue("Amy");
        db("ID/u1/Profile/Gender").setValue("Female");
        db("ID/u1/Profile/Photo").setValue("https://photos.example/amy.jpg");
    }

    /**
     * Each chat gets one chatid key, "c" plus the partner's uid, so u2's chat id reads "cu2"; the
     * timestamp is written as a long so ordering compares numbers.
     */
    private static void chat(String other, String name, String message, long timestamp) {
        db("Chats/u1/" + other + "/chatid/c" + other).setValue("true");
        db("Chats/u1/" + other + "/lastmessage").setValue(message);
        db("Chats/u1/" + other + "/timestamp").setValue(timestamp);
        db("ID/" + other + "/Profile/Name").setValue(name);
        db("ID/" + other + "/Profile/Photo").setValue("https://photos.example/" + other + ".jpg");
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void homeReadsProfileAndKeepsTabsAndPagesInStep() {
        // Base.pagenumber picks the page home opens on, and the test shows it is set back to 1
        // afterwards, so a later start opens the middle page again.
        Base.pagenumber = 2;
        HomeActivity home = start(HomeActivity.class);
        assertEquals("Amy", Base.name);
        assertEquals("Female", Base.gender);
        assertEquals("https://photos.example/amy.jpg", Base.photourl);
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        ViewPager pager = home.findViewById(R.id.pager);
        idleFor(1000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getCurrentTab());
        // Resource ids tie page 2 to setting_widget, page 0 to chat_widget and page 1 to
        // activity_widget.
        assertEquals(R.drawable.setting_widget, shadowOf(tabs.getTabWidget().getBackground()).getCreatedFromResId());
        assertEquals(1, Base.pagenumber);
        // Setting the tab moves the pager and moving the pager sets the tab; each direction is
        // checked after an idle.
        tabs.setCurrentTab(0);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.chat_widget, shadowOf(tabs.getTabWidget().getBackground()).getCreatedFromResId());
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(R.drawable.activity_widget, shadowOf(tabs.getTabWidget().getBackground()).getCreatedFromResId());
    }

    @Test
    public void homeOpensMiddlePageByDefault() {
        HomeActivity home = start(HomeActivity.class);
        idleFor(1000);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void chatListFollowsTimestampsAndOpensChat() {
        chat("u2", "Bob", "hi", 100);
        chat("u3", "Cid", "yo", 200);
        HomeActivity home = start(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.channel);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list is reversed: the newest chat, last in the adapter, stands at the top.
        assertEquals("Bob", row(list, 0, R.id.channelname));
        assertEquals("Cid", row(list, 1, R.id.channelname));
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.getTop() < list.findViewHolderForAdapterPosition(0).itemView.getTop());

        // Raising u2's timestamp to 300, past Cid's 200, moves Bob to the newest end, adapter
        // position 1, now showing his new last message.
        db("Chats/u1/u2/lastmessage").setValue("later");
        db("Chats/u1/u2/timestamp").setValue(300L);
        idle();
        assertEquals("Cid", row(list, 0, R.id.channelname));
        assertEquals("Bob", row(list, 1, R.id.channelname));
        assertEquals("later", row(list, 1, R.id.channelmessage));

        // The click stores the chat in Base.lastChat, with the chat id and the partner's uid,
        // before the chat room starts.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("cu2", Base.lastChat.getChatid());
        assertEquals("u2", Base.lastChat.getFrom());
        assertEquals(".ChatroomActivity", next(home));
    }

    @Test
    public void chatMadeWhileHomeIsOpenGetsItsRow() {
        HomeActivity home = start(HomeActivity.class);
        // The chat is written after the screen starts, so its row can only come from a live
        // listener and not from the first read.
        chat("u2", "Bob", "hi", 100);
        idleFor(500);
        assertEquals("Bob", row(home.findViewById(R.id.channel), 0, R.id.channelname));
    }

    @Test
    public void chatThatCantBeBuiltIsNotReplacedByTheNewest() {
        chat("u2", "Bob", "hi", 100);
        // Without u2's photo, Bob's row cannot be built; an item count of 1 shows the unbuilt chat
        // takes no row and Cid's chat is listed only once.
        db("ID/u2/Profile/Photo").removeValue();
        chat("u3", "Cid", "yo", 200);
        HomeActivity home = start(HomeActivity.class);
        idleFor(500);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.channel)).getAdapter().getItemCount());
    }

    @Test
    public void rebuiltChatPageLeavesTheOldOneDeaf() {
        HomeActivity home = start(HomeActivity.class);
        RecyclerView old = home.findViewById(R.id.channel);
        ViewPager pager = home.findViewById(R.id.pager);
        idleFor(1000);
        // Paging to 2 and back to 0 without animation makes the pager rebuild the chat page; the
        // old RecyclerView loses its adapter and only the new list gets the later chat.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        idle();
        chat("u2", "Bob", "hi", 100);
        idleFor(500);
        assertNull(old.getAdapter());
        assertEquals("Bob", row(home.findViewById(R.id.channel), 0, R.id.channelname));
    }

    @Test
    public void settingsPageOpensSelfieFanPageAndSignsOut() {
        HomeActivity home = start(HomeActivity.class);
        idleFor(1000);
        click(home, R.id.selfie);
        assertEquals(".fragment.SelfieActivity", next(home));
        click(home, R.id.fblink);
        // The fan-page link starts an ACTION_VIEW intent, whose action and data are checked on the
        // intent itself rather than through next.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://fanpage.example/", browser.getDataString());
        // Sign-out opens the login screen, finishes home and leaves FirebaseAuth with no current
        // user.
        click(home, R.id.signout);
        assertEquals(".LoginActivity", next(home));
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
