package com.zenroro.lukin.lg2.Utils;

import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;
import com.zenroro.lukin.lg2.Sheet.Infocard;

import java.util.ArrayList;

/**
 * State that the screens hand each other: the signed-in user and profile, the chosen field and
 * session, and the card being built.
 */
public class Base {
    public static FirebaseUser user;
    public static String name;
    public static String gender;
    public static String photourl;
    /**
     * The home page to open once; HomeActivity resets it to 1, the middle page.
     */
    public static int pagenumber = 1;
    /**
     * Uid of the candidate last tapped in RankActivity, "" when none.
     */
    public static String chattarget = "";
    public static String field;
    public static String fieldno;
    public static LastChat lastChat;
    public static int stage;
    /**
     * The formatted Pay deadline shown by Stage3Activity.
     */
    public static String duration;
    /**
     * The page that the result server answered, shown by PayActivity.
     */
    public static String html;
    public static Infocard infocard = new Infocard();
    /**
     * Compressed photos of the card being built.
     */
    public static ArrayList<Uri> urilist = new ArrayList<Uri>();
}
