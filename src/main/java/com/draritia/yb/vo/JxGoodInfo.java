/*
 * Holds one entry read from JSON, identified by itemid, with time, member and image fields exposed
 * through plain accessors. The JSON constructor requires itemid and reads every other key only
 * when present. A missing endtime gives 0, and a missing imgurl or url key gives an empty string.
 * gtitle, nickname, avatar and xyhao have no fallback and stay null when absent.
 */
package com.draritia.yb.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 即将揭晓信息
 * 
 * 
 */
public class JxGoodInfo implements Serializable
{
    private static final long serialVersionUID = 8225018623762545170L;
    private long              itemid;                                // 商品标识
    private long              endtime;                               // 结束时间
    private int               periods;                               // 当前期数
    private boolean           checkecy;
    private long              jxtime;                                // 揭晓时间
    private String            imgurl;                                // 商品图片，对应键 "imgrul"
    private String            gtitle;                                // 商品名称
    private short             stauts;                                // 状态
    private long              memberid;                              // 用户编号
    private String            nickname;                              // 用户昵称
    private int               cynumber;                              // 购买数量
    private String            avatar;                                // 头像图片地址
    private long              partakeid;                             // 参与码
    private String            xyhao;
    private String            url;
    
    /**
     * The no-argument path leaves imgurl and url null, unlike the JSON constructor, which never
     * does.
     */
    public JxGoodInfo()
    {
        super();
    }
    public JxGoodInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // itemid is the only required key; if it is absent or not numeric, JSONException is
        // thrown.
        this.itemid = obj.getLong("itemid");
        // The explicit 0 matches Java's default, so a missing endtime and an endtime of 0 look the
        // same afterwards.
        if (obj.has("endtime"))
            this.endtime = obj.getLong("endtime");
        else
            this.endtime = 0;
        
        if (obj.has("periods"))
            this.periods = obj.getInt("periods");
        // getBoolean accepts true/false, or those words as strings in any case; any other value
        // throws.
        if (obj.has("checkecy"))
            this.checkecy = obj.getBoolean("checkecy");
        // jxtime is a long here, so a string value must be numeric: "42" parses, while a
        // non-numeric string throws JSONException.
        if (obj.has("jxtime"))
            this.jxtime = obj.getLong("jxtime");
        // Only this key is looked up, so an object that carries imgurl instead leaves this field
        // as the empty string.
        if (obj.has("imgrul"))
            this.imgurl = obj.getString("imgrul");
        else
            this.imgurl = "";
        if (obj.has("gtitle"))
            this.gtitle = obj.getString("gtitle");
        // Reads the stauts key and truncates it to 16 bits, so 65537 becomes 1.
        if (obj.has("stauts"))
            this.stauts = (short)obj.getInt("stauts");
        if (obj.has("memberid"))
            this.memberid = obj.getLong("memberid");
        if (obj.has("nickname"))
            this.nickname = obj.getString("nickname");
        if (obj.has("cynumber"))
            this.cynumber = obj.getInt("cynumber");
        if (obj.has("avatar"))
            this.avatar = obj.getString("avatar");
        // partakeid is read as a long; a fractional JSON number is truncated, so 8.9 becomes 8.
        if (obj.has("partakeid"))
            this.partakeid = obj.getLong("partakeid");
        if (obj.has("xyhao"))
            this.xyhao = obj.getString("xyhao");
        if (obj.has("url"))
            this.url = obj.getString("url");
        else
            this.url = "";
    }
    public long getItemid()
    {
        return itemid;
    }
    public void setItemid(long itemid)
    {
        this.itemid = itemid;
    }
    public long getEndtime()
    {
        return endtime;
    }
    public void setEndtime(long endtime)
    {
        this.endtime = endtime;
    }
    public int getPeriods()
    {
        return periods;
    }
    public void setPeriods(int periods)
    {
        this.periods = periods;
    }
    public boolean isCheckecy()
    {
        return checkecy;
    }
    public void setCheckecy(boolean checkecy)
    {
        this.checkecy = checkecy;
    }
    /**
     * Returns the raw long taken from the JSON; this class applies no unit or time-zone
     * conversion.
     */
    public long getJxtime()
    {
        return jxtime;
    }
    public void setJxtime(long jxtime)
    {
        this.jxtime = jxtime;
    }
    public String getImgurl()
    {
        return imgurl;
    }
    public void setImgurl(String imgurl)
    {
        this.imgurl = imgurl;
    }
    public String getGtitle()
    {
        return gtitle;
    }
    public void setGtitle(String gtitle)
    {
        this.gtitle = gtitle;
    }
    public short getStauts()
    {
        return stauts;
    }
    /**
     * Takes a short, matching the truncating cast in the constructor.
     */
    public void setStauts(short stauts)
    {
        this.stauts = stauts;
    }
    public long getMemberid()
    {
        return memberid;
    }
    public void setMemberid(long memberid)
    {
        this.memberid = memberid;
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
    public long getPartakeid()
    {
        return partakeid;
    }
    public void setPartakeid(long partakeid)
    {
        this.partakeid = partakeid;
    }
    public String getXyhao()
    {
        return xyhao;
    }
    public void setXyhao(String xyhao)
    {
        this.xyhao = xyhao;
    }
    public String getUrl()
    {
        return url;
    }
    /**
     * Accepts null, which overrides the empty-string default set by the JSON constructor.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }
    
}
