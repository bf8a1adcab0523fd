/*
 * Fades the logo from full to zero opacity over two seconds, then opens LoginActivity and finishes
 * itself so Back does not return here. The delayed message posted in onStart drives the
 * navigation. Removing it in onStop keeps a splash that is no longer shown from opening the login
 * screen.
 */
package com.zenroro.lukin.lg2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class WelcomeActivity extends Activity
{

    /**
     * The message what value for navigation; onStop removes queued messages by this value.
     */
    private static final int GOTO_MAIN_ACTIVITY = 0;

    /**
     * 透明度
     */
    private AlphaAnimation alphaAnimation;

    /**
     * 背景的图片
     */
    private ImageView iv_alpha;

    /**
     * 初始化透明度对象相关数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // These 2000 ms match the 2000 ms message delay, so the login screen opens as the fade
        // ends.
        alphaAnimation.setDuration(2000);
        // Keeps the logo at zero alpha after the fade instead of snapping back.
        alphaAnimation.setFillAfter(true);
        setContentView(R.layout.activity_logo);
        iv_alpha = this.findViewById(R.id.iv_alpha);
        iv_alpha.setImageResource(R.drawable.logo);
        iv_alpha.setAlpha(1.0f);
        iv_alpha.setAnimation(alphaAnimation);

    }

    protected void onStart()
    {
        super.onStart();
        alphaAnimation.start();
        // Each call to onStart queues a navigation message, and onStop takes it back.
        mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 2000);
    }

    @Override
    protected void onStop()
    {
        mHandler.removeMessages(GOTO_MAIN_ACTIVITY);
        super.onStop();
    }


    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GOTO_MAIN_ACTIVITY:
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                    break;
            }
        };
    };
}
