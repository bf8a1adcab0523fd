/*
 * Runs a three-page home screen whose ViewPager and tab strip stay in step: a swipe selects the
 * matching tab, and a tab change moves the pager and swaps the tab strip's background. On creation
 * it stores itself in a static field so other screens can finish it. It starts a one-time read of
 * the signed-in user's profile into Base fields. After a one-second delay it scrolls to the page
 * named by Base.pagenumber. MyPagerAdapter builds the pages themselves.
 */
package com.zenroro.lukin.lg2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Utils.Base;

public class HomeActivity extends Activity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener{
    /**
     * Set in onCreate; the sign-out button in MyPagerAdapter and the upload flow in SelfieActivity
     * call finish on it to close this screen.
     */
    public static Activity instance;
    private TabHost host;
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_frag);
        //取得使用者個人資料
        FirebaseDatabase.getInstance().getReference().child("ID").child(Base.user.getUid()).child("Profile").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The read is asynchronous, so Base.name, gender and photourl keep their earlier
                // values until it returns. A missing child makes getValue return null, and
                // toString then throws inside the callback.
                Base.name = dataSnapshot.child("Name").getValue().toString();
                Base.gender = dataSnapshot.child("Gender").getValue().toString();
                Base.photourl = dataSnapshot.child("Photo").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        host = findViewById(android.R.id.tabhost);
        pager = findViewById(R.id.pager);
        host.setup();
        // The tab ids are the strings onTabChanged compares against. Tabs are added in pager
        // order, so tab index equals page index (0..2). Empty indicators leave the look to the
        // background drawable set in onTabChanged.
        TabHost.TabSpec spec = host.newTabSpec("tab1");
        spec.setContent(R.id.tab1);
        spec.setIndicator("");
        host.addTab(spec);

        spec = host.newTabSpec("tab2");
        spec.setContent(R.id.tab2);
        spec.setIndicator("");
        host.addTab(spec);

        spec = host.newTabSpec("tab3");
        spec.setContent(R.id.tab3);
        spec.setIndicator("");
        host.addTab(spec);
        // Both listeners are set only after all tabs exist, so adding the tabs does not yet move
        // the pager.
        pager.setAdapter(new MyPagerAdapter(HomeActivity.this));
        pager.setOnPageChangeListener(this);
        host.setOnTabChangedListener(this);

        // Runs one second later on the main thread. A Base.pagenumber other than 1 (for example 2,
        // set by SelfieActivity before it restarts this screen) opens that page and is reset to 1,
        // so the next plain launch opens the middle page, 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Base.pagenumber!=1) {
                    pager.setCurrentItem(Base.pagenumber,true);
                    Base.pagenumber = 1;
                }else{
                    pager.setCurrentItem(1,true);
                }
            }
        },1000);


    }

    @Override
    public void onPageSelected(int page) {
        // Page index equals tab index, so a swipe to page 2 selects tab3; that fires onTabChanged,
        // which sets page 2 again without effect.
        host.setCurrentTab(page);
    }

    @Override
    protected void onDestroy() {
        // Destroys the pages, and with the chat page its listener.
        pager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onTabChanged(String tabId) {
        // Maps a tab id to its pager position and tab strip background. Any id other than "tab1"
        // or "tab2" falls to page 2. Example: "tab2" gives page 1 with the activity background.
        int page = 0;
        // 获得当前要显示页面对应的 ID
        if(tabId.equals("tab1")){
            page = 0;
            host.getTabWidget().setBackgroundResource(R.drawable.chat_widget);

        }else if(tabId.equals("tab2")){
            page = 1;
            host.getTabWidget().setBackgroundResource(R.drawable.activity_widget);
        }else{
            page = 2;
            host.getTabWidget().setBackgroundResource(R.drawable.setting_widget);
        }
        pager.setCurrentItem(page);
    }
}
