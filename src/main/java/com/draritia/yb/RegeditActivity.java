/*
 * Registers a new account by mobile number in two server round trips: a code request that returns
 * an smsid, then a registration request that sends that smsid along with the typed code and
 * password. Both requests go through the DsdHttpClient singleton and carry the device imei, the
 * channel, a millisecond timestamp and an MD5 sign. On failure, each toasts a message and
 * dismisses its progress dialog. A successful registration makes the returned user the active
 * user, records it in preferences and in the local login record, then opens MainTabActivity and
 * finishes. The activity adds itself to ActivityStackControlUtil on create, removes itself on
 * destroy, and reports page start and end to MobclickAgent.
 */
package com.draritia.yb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaltero.one.dao.base.LoginInfo;
import com.umeng.analytics.MobclickAgent;
import com.draritia.yb.biz.BaseBiz;
import com.draritia.yb.util.ActivityStackControlUtil;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.MD5;
import com.draritia.yb.util.SharePreferenceUtil;
import com.draritia.yb.vo.ActiveUserInfo;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegeditActivity extends Activity {

	private final String mPageName="RegeditPage";
	private static final String TAG = "RegeditActivity";
	/**
	 * Set to this in onCreate so that the anonymous listeners and HTTP callbacks can reach the
	 * activity.
	 */
	private RegeditActivity mActivity;
	public ImageButton mBackMainBtn;
	public Button btnRegedit,btnValCode;
	public EditText mobileTv,valcodeTv,passwordTv,passwordTv2;	
	private SharePreferenceUtil mSharePreferenceUtil;
	/**
	 * Holds the identifier returned by the last successful code request. It stays 0 until one
	 * succeeds, and regedit sends whatever value it holds.
	 */
	private long smsid = 0;
	/**
	 * Null until a code request succeeds; onDestroy cancels it when set.
	 */
	private CountDownTimer mCountDownTimer;
	

	/**
	 * By default super.onBackPressed already finishes the activity; the extra finish and the
	 * transition override make the exit slide right, the same as the top back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regedit);	
		mActivity=this;
		// 获取SharedPreferences对象
		mSharePreferenceUtil=SharePreferenceUtil.getInstance(this);
		//顶部导航
		mBackMainBtn=(ImageButton)findViewById(R.id.backmain_btn);
		//功能按钮
		btnRegedit=(Button) findViewById(R.id.regedit_btn);
		btnValCode=(Button) findViewById(R.id.valcode_btn);
		//输入框
		mobileTv=(EditText) findViewById(R.id.edit_mobile_tv);
		valcodeTv = (EditText) findViewById(R.id.edit_valcode_tv);
		passwordTv=(EditText)findViewById(R.id.edit_password_tv);
		passwordTv2=(EditText)findViewById(R.id.edit_password2_tv);
		
		//导航
		mBackMainBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		//获取验证码
		btnValCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only emptiness is checked; no format check is made before the request.
				String mobile = mobileTv.getText().toString();
				if(TextUtils.isEmpty(mobile)){
					Toast.makeText(RegeditActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else{
					getValCode(mobile);					
				}
				
			}
		});
		
		btnRegedit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String password = passwordTv.getText().toString();
				String password2 = passwordTv2.getText().toString();
				String valcode = valcodeTv.getText().toString();
				String mobile = mobileTv.getText().toString();
				// Checks run in field order and stop at the first failure, so only one toast
				// appears. The request is sent only when every field is filled and the two
				// passwords match exactly.
				if(TextUtils.isEmpty(mobile)){
					Toast.makeText(RegeditActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(valcode)){
					Toast.makeText(RegeditActivity.this, "请输入手机短信验证码", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(password)){
					Toast.makeText(RegeditActivity.this, "请输入登陆密码", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(password2)){
					Toast.makeText(RegeditActivity.this, "请再次输入登陆密码", Toast.LENGTH_SHORT).show();
				}else if(!password2.equals(password)){
					Toast.makeText(RegeditActivity.this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					regedit(mobile,password, valcode);
				}		
			}
		});
		
        // Paired with the remove call in onDestroy.
        ActivityStackControlUtil.add(this);
	}
	
	private void regedit(String mobile, String userpwd,String valcode) {
		   InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		   // Hides the soft keyboard before the dialog appears; any view in this window can supply
		   // the token, here the register button.
		   imm.hideSoftInputFromWindow(btnRegedit.getWindowToken(), 0);  
		   // The dialog is indeterminate and cancelable, and each response callback cancels it.
		   final ProgressDialog progressDialog = ProgressDialog.show(this, "", "正在注册，请稍后", true, true);
		   progressDialog.show();
           RequestParams params=new RequestParams();
           params.put("mobile", mobile);
           params.put("userpwd", userpwd);
           params.put("valcode", valcode);
           // smsid comes from getValCode; if no code request has succeeded in this activity, it is
           // sent as 0.
           params.put("smsid", String.valueOf(smsid));
           final long timestamp=System.currentTimeMillis();
           params.put("timestamp", String.valueOf(timestamp));
           params.put("version", "v1");
           params.put("channel", MainApplication.channel);
           params.put("imei", MainApplication.getInstance().imei);         
           try{
	           // The sign is the MD5 of a fixed string, the imei, the timestamp in milliseconds
	           // and the fixed string again, joined by '|'. The same timestamp value goes in the
	           // timestamp field. If hashing throws, the request is still sent, just without a
	           // sign.
	           String sign= MD5.md5(String.format("%s|%s|%d|%s", "APP_SECRET_PLACEHOLDER",MainApplication.getInstance().imei,timestamp,"APP_SECRET_PLACEHOLDER"));           
	           params.put("sign", sign);
           }catch(Exception e){
        	   e.printStackTrace();
           }
           DsdHttpClient.getInstance().regedit(params, new JsonHttpResponseHandler(){          	
   			// Both failure overloads behave the same way: they toast the failure and dismiss the
   			// dialog.
   			@Override
   			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
   				Toast.makeText(mActivity, "注册失败", Toast.LENGTH_SHORT).show();
   				progressDialog.cancel();
   			}
   			@Override
   			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
   				Toast.makeText(mActivity, "注册失败", Toast.LENGTH_SHORT).show();
   				progressDialog.cancel();
   			}
   			@Override
   			public void onSuccess(int ret, Header[] headers, JSONObject jresult) {
   				try{
                    // Cancelled first, so the dialog closes on every branch, including the catch
                    // below.
                    progressDialog.cancel();
                    if(jresult==null){
                    	Toast.makeText(mActivity, "注册失败", Toast.LENGTH_SHORT).show();
                    }else if(jresult.getInt("code")==0){
                    	ActiveUserInfo activeUserInfo=ActiveUserInfo.fromLogin(jresult);
       	        		// Looks up an existing local login record for this user id; null, or an id
       	        		// of 0 or less, counts as no record.
       	        		LoginInfo loginInfo=BaseBiz.getLoginInfo(activeUserInfo.getUserid());
   						mSharePreferenceUtil.setLast_username(mobile);
   						mSharePreferenceUtil.setLast_userid(activeUserInfo.getUserid());
   						mSharePreferenceUtil.setLast_avatar(activeUserInfo.getAvatar());
   						// A new record starts with count 1 and remember set to 0; an existing
   						// record has its count incremented, for example from 4 to 5.
   						if(loginInfo==null||loginInfo.getId()<=0){
   							loginInfo=new LoginInfo();
   							loginInfo.setLogincount(1);
   		            		loginInfo.setLoginTime(new Date());
   		            		loginInfo.setUsername(activeUserInfo.getUserid());
   		            		loginInfo.setRemember((short)0);
   						}else{
   							loginInfo.setLogincount(loginInfo.getLogincount()+1);
   						}
   						// These fields are refreshed on new and existing records alike before
   						// saving.
   						loginInfo.setNickname(activeUserInfo.getNickname());
   						loginInfo.setExtendinfo(activeUserInfo.toJsonString());
   						loginInfo.setLastloginTime(new Date());
   						BaseBiz.saveLoginInfo(loginInfo);
   						// Makes this user the application's active user before the main screen
   						// opens.
   						MainApplication.getInstance().setActiveUserInfo(activeUserInfo);
   						MainApplication.getInstance().setLoginStatus();
   				 		Toast.makeText(mActivity, "注册成功", Toast.LENGTH_SHORT).show();					
   			            Intent intent = new Intent();
   						intent.setClass(mActivity, MainTabActivity.class);
   			            startActivity(intent);
   			            // Finishing means back from the main screen does not return to
   			            // registration.
   			            finish();
   				 		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else{
                    	Toast.makeText(RegeditActivity.this, jresult.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
   				}catch(Exception e){
   				   e.printStackTrace();
   				   Toast.makeText(mActivity, "注册失败", Toast.LENGTH_SHORT).show();
   				}
   			}
   			
   			
   		});
	}
	
	
	private void getValCode(String mobile) {
		   InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		   imm.hideSoftInputFromWindow(btnRegedit.getWindowToken(), 0);  
		   // The same cancelable dialog pattern as regedit, cancelled on every response path.
		   final ProgressDialog progressDialog = ProgressDialog.show(this, "", "正在验证手机号码，请稍后", true, true);
		   progressDialog.show();
           RequestParams params=new RequestParams();
           params.put("mobile", mobile);
           final long timestamp=System.currentTimeMillis();
           params.put("timestamp", String.valueOf(timestamp));
           params.put("version", "v1");
           params.put("imei", MainApplication.getInstance().imei);          
           // Every code request from this screen sends type 1; the sign below is built the same
           // way as in regedit.
           params.put("type", "1");
           params.put("channel", MainApplication.channel);
           try{
	           String sign= MD5.md5(String.format("%s|%s|%d|%s", "APP_SECRET_PLACEHOLDER",MainApplication.getInstance().imei,timestamp,"APP_SECRET_PLACEHOLDER"));           
	           params.put("sign", sign);
           }catch(Exception e){
        	   e.printStackTrace();
           } 
           DsdHttpClient.getInstance().validateMobile(params, new JsonHttpResponseHandler(){          	
   			@Override
   			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
   				Toast.makeText(mActivity, "验证失败，请稍后重试！", Toast.LENGTH_SHORT).show();
   				progressDialog.cancel();
   			}
   			@Override
   			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
   				Toast.makeText(mActivity, "验证失败，请稍后重试！", Toast.LENGTH_SHORT).show();
   				progressDialog.cancel();
   			}
   			@Override
   			public void onSuccess(int ret, Header[] headers, JSONObject jresult) {
   				try{
                    progressDialog.cancel();
                    if(jresult==null){
                    	Toast.makeText(mActivity, "验证失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }else if(jresult.getInt("code")==0&&jresult.has("smsid")){
                    	// Stored here for the later registration request.
                    	smsid = jresult.getLong("smsid");
                        btnValCode.setText("剩下60秒");
                        // Disabled so that no second request or timer can start while the
                        // countdown runs.
                        btnValCode.setEnabled(false);
                        
                        // Ticks once a second for 60 seconds. Each tick shows the whole seconds
                        // left by integer division: 45300 ms shows 45.
                        mCountDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            	btnValCode.setText("剩下" + millisUntilFinished / 1000 + "秒");
                            }

                            @Override
                            public void onFinish() {
                            	btnValCode.setText("获取验证码");
                            	btnValCode.setEnabled(true);
                            }
                        }.start();
                    }else{
                    	Toast.makeText(RegeditActivity.this, jresult.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
   				}catch(Exception e){
   				   e.printStackTrace();
   				   Toast.makeText(mActivity, "验证失败，请稍后重试！", Toast.LENGTH_SHORT).show();
   				}
   			}
   			
   			
   		});
	}



	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer touch this activity's button after
		// destroy.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		ActivityStackControlUtil.remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page end is reported before the session pause, the reverse of onResume, which starts the
		// page and then resumes the session.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mActivity);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mActivity);
	}

}
