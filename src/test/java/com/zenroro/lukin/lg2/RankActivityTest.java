/*
 * Tests of the ranking screen for Taipei session 1. The setup seeds four female candidates with
 * cards, photos and names plus one male user; the male signed-in user should see only the females.
 * Candidates are views tagged with their uid, held either in three columns under scvll or in
 * ranklist, which is filled from the saved Order. Drops move candidates between lists, and
 * ranksend writes ranklist's tags to Order and goes home. Clicking a candidate shows its card, and
 * gochat opens or creates a chat with that candidate.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.lukin.lg2.Sheet.Infocard;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class RankActivityTest extends AppTest {
    /**
     * The signed-in user's own entry in the session; Order and Willing are read and written under
     * it.
     */
    private static final String ME = "Activity/Taipei/1/All_User/u1/";

    @Before
    public void session() throws Exception {
        // Pictures that Picasso can load here, so that the candidates have a size to drag.
        String picture = "file://" + picture().getPath();
        signIn(UID, "google.com");
        Base.field = "Taipei";
        Base.fieldno = "1";
        Base.gender = "Male";
        for (String uid : new String[]{"f1", "f2", "f3", "f4"}) {
            // Each All_User_ID value is the picture shown for that candidate, while Card,
            // photo_list and Profile feed the card view and the chat names.
            db("Activity/Taipei/1/All_User_ID/Female/" + uid).setValue(picture);
            db("ID/" + uid + "/Card").setValue(new Infocard("school " + uid, "EE", "160", "24", "hi", "tea", "fun"));
            db("ID/" + uid + "/Card/photo_list").setValue(Arrays.asList("https://photos.example/" + uid + "a.jpg"));
            db("ID/" + uid + "/Profile/Name").setValue("name " + uid);
            db("ID/" + uid + "/Profile/Photo").setValue("https://photos.example/" + uid + ".jpg");
        }
        db("Activity/Taipei/1/All_User_ID/Male/m1").setValue("https://photos.example/m1.jpg");
    }

    private static String[] tags(LinearLayout list) {
        String[] tags = new String[list.getChildCount()];
        for (int i = 0; i < tags.length; i++) {
            // Each child's tag is its uid, so the array lists a container's uids in layout order;
            // a child without a tag would throw NullPointerException.
            tags[i] = list.getChildAt(i).getTag().toString();
        }
        return tags;
    }

    private static View candidate(RankActivity rank, String uid) {
        // Looks up the uid by tag in the candidate area's view tree; null means that uid was never
        // shown there.
        return rank.findViewById(R.id.scvll).findViewWithTag(uid);
    }

    /**
     * Drags a candidate onto a list, as the framework hands the drop to the list's drag listener.
     */
    private static void drag(RankActivity rank, String uid, int list) {
        View picture = candidate(rank, uid);
        // The long click starts the drag as a user would; DragEvent is built by reflection,
        // carrying the uid as clip text and the dragged view as local state, and is then passed
        // straight to the activity's drag listener.
        picture.performLongClick();
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mClipData", ClipData.newPlainText(uid, uid));
        ReflectionHelpers.setField(drop, "mLocalState", picture);
        rank.onDrag(rank.findViewById(list), drop);
    }

    @Test
    public void rankShowsCandidatesTakesDropsAndSavesTheOrder() throws Exception {
        // The saved order f3 fills ranklist, and the remaining f1, f2 and f4 go one per column,
        // lll1 to lll3, in that order.
        db(ME + "Order").setValue(Arrays.asList("f3"));
        RankActivity rank = start(RankActivity.class);
        assertEquals(Arrays.asList("f3"), Arrays.asList(tags(rank.findViewById(R.id.ranklist))));
        assertEquals(Arrays.asList("f1"), Arrays.asList(tags(rank.findViewById(R.id.lll1))));
        assertEquals(Arrays.asList("f2"), Arrays.asList(tags(rank.findViewById(R.id.lll2))));
        assertEquals(Arrays.asList("f4"), Arrays.asList(tags(rank.findViewById(R.id.lll3))));
        assertNull(candidate(rank, "m1"));

        // Drops need laid-out pictures, so the test waits until f1 and f2 have a width.
        waitFor(() -> candidate(rank, "f1").getWidth() > 0 && candidate(rank, "f2").getWidth() > 0);
        drag(rank, "f1", R.id.ranklist);
        // Drops onto scvll itself change nothing: f2 stays in lll2 and f3 stays in ranklist, as
        // the next assertions show.
        drag(rank, "f2", R.id.scvll);
        drag(rank, "f3", R.id.scvll);
        assertEquals(Arrays.asList("f3", "f1"), Arrays.asList(tags(rank.findViewById(R.id.ranklist))));
        assertEquals(Arrays.asList("f2"), Arrays.asList(tags(rank.findViewById(R.id.lll2))));
        // A drop on a column adds after its current child, so lll3 reads f4 then f3; dropping f3
        // back on ranklist puts it after f1, and f1, f3 is the order saved.
        drag(rank, "f3", R.id.lll3);
        assertEquals(Arrays.asList("f4", "f3"), Arrays.asList(tags(rank.findViewById(R.id.lll3))));
        drag(rank, "f3", R.id.ranklist);
        click(rank, R.id.ranksend);
        assertEquals(Arrays.asList("f1", "f3"), Arrays.asList(value(ME + "Order/0"), value(ME + "Order/1")));
        assertEquals(".fragment.HomeActivity", next(rank));

        // Clicking a candidate sets Base.chattarget and shows its card; the carousel has one page
        // per photo_list entry, and tapping a page opens a dialog holding one TouchImageView.
        candidate(rank, "f2").performClick();
        idle();
        assertEquals("f2", Base.chattarget);
        assertEquals("school f2", ((TextView) rank.findViewById(R.id.schoolrank)).getText().toString());
        assertEquals("fun", ((TextView) rank.findViewById(R.id.hoperank)).getText().toString());
        ViewPager photos = CardWizardTest.pages(rank, R.id.rankcarouseview);
        assertEquals(1, photos.getAdapter().getCount());
        photos.getChildAt(0).performClick();
        idle();
        assertEquals(1, views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TouchImageView.class).size());
    }

    @Test
    public void savedOrderKeepsOnlyListedCandidates() {
        // "gone" matches no candidate and is dropped, so the saved order holds only f2 and Order/1
        // stays empty.
        db(ME + "Order").setValue(Arrays.asList("gone", "f2"));
        RankActivity rank = start(RankActivity.class);
        assertEquals(Arrays.asList("f2"), Arrays.asList(tags(rank.findViewById(R.id.ranklist))));
        click(rank, R.id.ranksend);
        assertEquals(Arrays.asList("f2", null), Arrays.asList(value(ME + "Order/0"), value(ME + "Order/1")));
    }

    @Test
    public void emptyOrderIsRefused() {
        RankActivity rank = start(RankActivity.class);
        click(rank, R.id.ranksend);
        // With ranklist empty, ranksend only toasts: Order stays absent and no screen starts.
        assertEquals("至少要排一個人唷!", toast());
        assertNull(value(ME + "Order"));
        assertNull(next(rank));
    }

    @Test
    public void willingTogglesBetweenNoAndYes() {
        RankActivity rank = start(RankActivity.class);
        Button willing = rank.findViewById(R.id.willingcheck);
        // Opening the screen writes Willing "1" with the button at "X"; each click flips between
        // "2", "V", willing2 and "1", willing1.
        assertEquals("X", willing.getText().toString());
        assertEquals("1", value(ME + "Willing"));
        click(rank, R.id.willingcheck);
        assertEquals("V", willing.getText().toString());
        assertEquals("2", value(ME + "Willing"));
        assertEquals(R.drawable.willing2, shadowOf(willing.getBackground()).getCreatedFromResId());
        click(rank, R.id.willingcheck);
        assertEquals("1", value(ME + "Willing"));
        assertEquals(R.drawable.willing1, shadowOf(willing.getBackground()).getCreatedFromResId());
    }

    /**
     * Chooses a candidate, then gochat; Base.lastChat carries the candidate's uid, the name from
     * ID/<uid>/Profile/Name and the chat id found or made.
     */
    private static String goChat(RankActivity rank, String uid) {
        candidate(rank, uid).performClick();
        idle();
        click(rank, R.id.gochat);
        assertEquals(".ChatroomActivity", next(rank));
        assertEquals(uid, Base.lastChat.getFrom());
        assertEquals("name " + uid, Base.lastChat.getFromname());
        return Base.lastChat.getChatid();
    }

    @Test
    public void goChatFindsTheChatEitherWayOrMakesOne() {
        // The chat with f1 lies under u1's branch and the chat with f2 under f2's branch, so the
        // lookup has to try both directions; f3 has neither, so a new chat id is written under
        // Chats/u1/f3 with an empty last message.
        db("Chats/u1/f1/chatid/c1").setValue("true");
        db("Chats/f2/u1/chatid/c2").setValue("true");
        RankActivity rank = start(RankActivity.class);
        // Before any candidate is clicked there is no chat target, so gochat only toasts and
        // starts nothing.
        click(rank, R.id.gochat);
        assertEquals("請選擇聊天對象", toast());
        assertNull(next(rank));
        assertEquals("c1", goChat(rank, "f1"));
        assertEquals("c2", goChat(rank, "f2"));
        String made = goChat(rank, "f3");
        assertEquals("true", value("Chats/u1/f3/chatid/" + made));
        assertEquals("", value("Chats/u1/f3/lastmessage"));
    }
}
