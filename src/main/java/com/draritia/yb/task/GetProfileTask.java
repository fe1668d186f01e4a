/*
 * A background thread that fetches the logged-in user's profile, then refreshes the stored login
 * record and the in-memory active user. It should be launched with start(), so the blocking
 * network call stays off the caller's thread.
 */
package com.draritia.yb.task;

import com.zaltero.one.dao.base.LoginInfo;
import com.draritia.yb.MainApplication;
import com.draritia.yb.biz.BaseBiz;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.vo.ActiveUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取个人资料
 */
public class GetProfileTask extends Thread {
	
	private static final String TAG = "GetProfileTask";
	
	@Override
	public void run() {
		try{
			if(MainApplication.getInstance().isLogin()) {
				ArrayList<HashMap<String, String>> paramsList = new ArrayList<HashMap<String, String>>();
				// The request is sent with an empty parameter list.
				String result = DsdHttpClient.getInstance().getProfileSync(paramsList);
				
				LogUtil.d(TAG, "result=" + result);
				
		   		JSONObject jresult = new JSONObject(result);
		   		// A code of 0 means success; any other code leaves all state untouched.
		   		if(jresult.getInt("code") == 0) {
		   			ActiveUserInfo activeUserInfo = ActiveUserInfo.fromLogin(jresult);
		   			LoginInfo loginInfo = BaseBiz.getLoginInfo(activeUserInfo.getUserid());
		   			// The update happens only when a stored login record with a positive id exists
		   			// for this user id; otherwise the fetched profile is discarded and the active
		   			// user is unchanged.
		   			if (loginInfo != null && loginInfo.getId() > 0) {
		   				loginInfo.setNickname(activeUserInfo.getNickname());
		   				loginInfo.setExtendinfo(activeUserInfo.toJsonString());
		   				BaseBiz.saveLoginInfo(loginInfo);
		   				MainApplication.getInstance().setActiveUserInfo(activeUserInfo);
		   			}
		   			
		   		}

			}
		}catch(Exception e) {
			// Network, parse and storage failures all end here, are printed, and leave state
			// unchanged.
			e.printStackTrace();
		}
		
	}
}
