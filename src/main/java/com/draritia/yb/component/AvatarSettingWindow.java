/*
 * Full-screen popup over a dark translucent backdrop offering two avatar sources: picking an image
 * or taking a picture. Every button, and a tap on the backdrop, dismisses the window first. The
 * choose and take buttons then call the listener, if one is set. A listener set after a click
 * misses that click.
 */
package com.draritia.yb.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.draritia.yb.R;

@SuppressLint("ViewConstructor")
public class AvatarSettingWindow  extends PopupWindow implements View.OnClickListener
{
    
    /**
     * Callbacks arrive after the window has already been dismissed.
     */
    public interface IAvatarSettingListener{
        
        public void onChooseImage();
        
        public void onTakePicture();
    }
    
    private static final String TAG = "AvatarSettingWindow";
    
    private Activity mActivity;
    
    private IAvatarSettingListener mListener;
    
    /**
     * May stay null; clicks then only close the window.
     */
    public void setAvatarSettingListener(IAvatarSettingListener lis)
    {
        mListener = lis;
    }
    
    public AvatarSettingWindow(Activity activity) {
        super();
        mActivity = activity;
        init();
    }

    private void init() {
        // Inflated with a null parent, so the root's XML layout params are dropped and the size
        // comes from setWidth and setHeight below.
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_avatar_setting, null);
        
        View bgView =contentView.findViewById(R.id.bg);
        bgView.setOnClickListener(this);
        
        Button btnChooseImage = (Button) contentView.findViewById(R.id.btn_chooseimage);
        Button btnCancle = (Button) contentView.findViewById(R.id.btn_cancle);
        Button btnTackPicture = (Button) contentView.findViewById(R.id.btn_takepicture);
        
        btnChooseImage.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        btnTackPicture.setOnClickListener(this);
        
        
        this.setContentView(contentView);
        
        // Filling the screen lets the bg view cover everything, so a tap outside the buttons lands
        // on bg and closes the window.
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        // Focusable so the popup takes key input, letting the back key close it.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        
        // Alpha 0xB0 is 176 of 255, about 69% opaque black, dimming the screen behind the dialog.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        
        //设置弹出窗体动画效果  
        this.setAnimationStyle(R.style.faded_in);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.bg:
            this.dismiss();
            break;
        case R.id.btn_chooseimage:
            this.dismiss();
            // Dismissal comes before the null check, so the window closes even with no listener.
            if(mListener!=null)
            {
                mListener.onChooseImage();
            }
            break;
        case R.id.btn_takepicture:
            this.dismiss();
            if(mListener!=null)
            {
                mListener.onTakePicture();
            }
            break;
        case R.id.btn_cancle:
            this.dismiss();
            break;
            default:
                break;
        }
    }
}
