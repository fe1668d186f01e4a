/*
 * Holds one participation record read from JSON, with a getter and setter per field. uuid is
 * required and every other key is optional. Numeric fields stay 0 when missing, and all four
 * String fields fall back to an empty string, so no String field is null after JSON construction.
 * The no-argument constructor instead leaves those strings null.
 */
package com.draritia.yb.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCyInfo implements Serializable
{
    /**
     * Changing this value makes UserCyInfo objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -3387016186706795720L;
    private long              uuid;                                   // guid标识
    private String            createtime;                             //参与时间
    private int               shuqi;                                  // 期数
    private long              memberid;                               //用户ID
    private long              goodsid;
    private String            nickname;                               // 昵称
    private int               cynumber;
    private String            avatar;                                 // 用户头像地址
    private String            ip;                                  
    
    public UserCyInfo()
    {
        super();
    }
    public UserCyInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // A missing or non-numeric uuid throws JSONException and aborts construction.
        this.uuid = obj.getLong("uuid");
        // createtime is kept as the string received; no date parsing happens here.
        if (obj.has("createtime"))
            this.createtime = obj.getString("createtime");
        else
            this.createtime = "";
        if (obj.has("shuqi"))
            this.shuqi = obj.getInt("shuqi");
        // memberid and goodsid are longs. Fractional JSON numbers are truncated, so 5.8 becomes 5,
        // and numeric strings are parsed.
        if (obj.has("memberid"))
            this.memberid = obj.getLong("memberid");
        if (obj.has("goodsid"))
            this.goodsid = obj.getLong("goodsid");
        if (obj.has("nickname"))
            this.nickname = obj.getString("nickname");
        else
            this.nickname = "";
        // cynumber keeps 0 when absent, which cannot be told apart from an explicit 0.
        if (obj.has("cynumber"))
            this.cynumber = obj.getInt("cynumber");
        if (obj.has("avatar"))
            this.avatar = obj.getString("avatar");
        else
            this.avatar = "";
        if (obj.has("ip"))
            this.ip = obj.getString("ip");
        else
            this.ip = "";
    }
    public long getUuid()
    {
        return uuid;
    }
    public void setUuid(long uuid)
    {
        this.uuid = uuid;
    }
    public String getCreatetime()
    {
        return createtime;
    }
    public void setCreatetime(String createtime)
    {
        this.createtime = createtime;
    }
    public int getShuqi()
    {
        return shuqi;
    }
    public void setShuqi(int shuqi)
    {
        this.shuqi = shuqi;
    }
    public long getMemberid()
    {
        return memberid;
    }
    public void setMemberid(long memberid)
    {
        this.memberid = memberid;
    }
    /**
     * Returns 0 when the JSON had no goodsid key.
     */
    public long getGoodsid()
    {
        return goodsid;
    }
    public void setGoodsid(long goodsid)
    {
        this.goodsid = goodsid;
    }
    public String getNickname()
    {
        return nickname;
    }
    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }
    public int getCynumber()
    {
        return cynumber;
    }
    public void setCynumber(int cynumber)
    {
        this.cynumber = cynumber;
    }
    public String getAvatar()
    {
        return avatar;
    }
    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    public String getIp()
    {
        return ip;
    }
    /**
     * Accepts null, bypassing the empty-string default that the JSON constructor sets.
     */
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    
}
