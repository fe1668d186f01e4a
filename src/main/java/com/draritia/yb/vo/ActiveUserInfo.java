package com.draritia.yb.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user: read from a login, register or profile reply, and kept in the login
 * record's extendinfo as the JSON text toJsonString writes.
 */
public class ActiveUserInfo implements Serializable
{
    private static final long serialVersionUID = 2917360474213094519L;
    private String            userid;                                 // 登录名(手机号码)
    private long              uid;                                    // 用户ID
    private String            nickname;                               // 昵称
    private String            avatar;                                 // 头像地址
    
    public ActiveUserInfo()
    {
        super();
    }
    private ActiveUserInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // Each string falls back to an empty string and uid keeps 0 when its key is absent.
        if (obj.has("userid"))
            this.userid = obj.getString("userid");
        else
            this.userid = "";
        if (obj.has("uid"))
            this.uid = obj.getLong("uid");
        if (obj.has("nickname"))
            this.nickname = obj.getString("nickname");
        else
            this.nickname = "";
        if (obj.has("avatar"))
            this.avatar = obj.getString("avatar");
        else
            this.avatar = "";
    }
    public static ActiveUserInfo fromLogin(JSONObject reply)
        throws JSONException
    {
        return new ActiveUserInfo(reply);
    }
    public static ActiveUserInfo fromDb(JSONObject extendInfo)
        throws JSONException
    {
        return new ActiveUserInfo(extendInfo);
    }
    public String toJsonString()
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("uid", uid);
            obj.put("nickname", nickname);
            obj.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
    public String getUserid()
    {
        return userid;
    }
    public long getUid()
    {
        return uid;
    }
    public String getNickname()
    {
        return nickname;
    }
    public String getAvatar()
    {
        return avatar;
    }
    
}
