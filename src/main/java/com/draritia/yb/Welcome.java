/*
 * Shows a full-screen splash layout, then opens the main tab screen and closes itself. A
 * background thread counts up in 100 ms sleeps while _active stays true and _splashTime is not yet
 * reached. When that loop ends for any reason, the thread posts message 1 to a Handler on the main
 * thread, whose callback starts the next activity with a slide animation.
 */
package com.draritia.yb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager.LayoutParams;

import com.draritia.yb.util.SharePreferenceUtil;

public class Welcome extends Activity implements Handler.Callback {
    
    /**
     * Read by the splash thread on every pass; once false, the loop stops early and the handler is
     * posted at once, and a sleep already under way is not counted.
     */
    protected boolean _active = true;
    
    /**
     * Splash length in milliseconds; with 100 ms steps, 1500 means 15 sleeps before moving on.
     */
    protected int _splashTime = 1500;
    
    /**
     * Built during field setup on the main thread, so handleMessage runs on the main thread even
     * though the message comes from the splash thread.
     */
    private Handler mHandler = new Handler(this);
    
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
            case 1:
                // A splash left by back or recreated by a rotation opens nothing; only the live
                // one moves on.
                if (isFinishing() || isDestroyed()) {
                    break;
                }
                SharePreferenceUtil.getInstance(Welcome.this);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(Welcome.this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                    // Must follow startActivity and finish to replace the default transition with
                    // the slide-in pair.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
        
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // here.
        return false;
    }

    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        // Set before setContentView so the splash layout is drawn without the status bar.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_welcome);
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    try {
                        // Example: with _splashTime 1500 and _active true, waited goes 100, 200 …
                        // 1500 and the loop exits after the fifteenth sleep.
                        while(_active && (waited < _splashTime)) {
                            sleep(100);
                            if(_active) {
                                waited += 100;
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // In finally, so the main thread is still told to move on if the sleep loop is
                    // interrupted.
                    mHandler.sendEmptyMessage(1);
                }
            }
        };
        splashTread.start();
    }
}
