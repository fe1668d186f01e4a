/*
 * Carries the full detail of one goods entry, built from a JSON object in which every key is
 * optional, plus image URLs gathered from a nested array. The JSON constructor reads each key only
 * when present. Numeric and boolean fields otherwise keep 0 or false, and every String field falls
 * back to an empty string. The no-argument constructor leaves the strings null and imgList empty,
 * so callers that use both paths must handle null strings. The remaining members are plain
 * accessors over this parsed state.
 */
package com.draritia.yb.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class GoodDetailInfo implements Serializable
{
    /**
     * Serialization relies on this value and on every field being serializable; imgList holds
     * Strings in an ArrayList, which keeps that true.
     */
    private static final long serialVersionUID = -3964635037716198715L;
    private long              uuid;                                   // guid标识
    private long              endtime;                                // 结束时间
    private int               periods;                                // 当前第几期
    private String            gmianimgurl;                            // 商品图片
    private long              memberid;                               // 用户guid
    private String            nickname;                               // 获得者
    private short             status;                                 // 状态
    /**
     * Initialized at declaration, so it is empty rather than null under both constructors; the
     * JSON constructor only appends to it.
     */
    private ArrayList<String> imgList          = new ArrayList<String>(); // 图片集合
    private int               cynumber;                               // 参与次数
    private long              kjtime;                                 // 开奖时间
    private String            prodname;                               // 商品名字
    private int               cyrs;                                   // 参与人数
    private String            avatar;                                 // 用户头像
    private long              partakeid;                              // 参与码
    private String            ip;
    private int               subperiods;
    private String            createtime;
    private int               zxq;
    private boolean           checkecy;
    private int               price;
    private boolean           iscyflas;
    private String            imgdetailurl;
    private String            jxtime;                                // 揭晓时间
    private int               zhuanqu;                               // 专区
    private String            xyhao;
    private int               usercynum;                             // 用户的参与数量
    private String            groupxyhao;
    
    public GoodDetailInfo()
    {
        super();
    }
    /**
     * Any key that exists but holds a value of the wrong type makes its getter throw
     * JSONException, and the half-built object is discarded along with the fields already read.
     */
    public GoodDetailInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // Even uuid is optional here, so a missing key yields 0 rather than an exception.
        if (obj.has("uuid"))
            this.uuid = obj.getLong("uuid");
        if (obj.has("endtime"))
            this.endtime = obj.getLong("endtime");
        if (obj.has("periods"))
            this.periods = obj.getInt("periods");
        if (obj.has("gmianimgurl"))
            this.gmianimgurl = obj.getString("gmianimgurl");
        else
            this.gmianimgurl = "";
        if (obj.has("memberid"))
            this.memberid = obj.getLong("memberid");
        else
            memberid = 0;
        if (obj.has("nickname"))
            this.nickname = obj.getString("nickname");
        else
            this.nickname = "";
        // The narrowing cast keeps only the low 16 bits. A status of 65537 becomes 1, and 40000
        // becomes -25536.
        if (obj.has("status"))
            this.status = (short)obj.getInt("status");
        // getInt truncates fractional numbers, so 3.7 becomes 3, and it parses numeric strings, so
        // "5" yields 5.
        if (obj.has("cynumber"))
            this.cynumber = obj.getInt("cynumber");
        if (obj.has("kjtime"))
            this.kjtime = obj.getLong("kjtime");
        if (obj.has("prodname"))
            this.prodname = obj.getString("prodname");
        else
            this.prodname = "";
        if (obj.has("cyrs"))
            this.cyrs = obj.getInt("cyrs");
        if (obj.has("avatar"))
            this.avatar = obj.getString("avatar");
        else
            this.avatar = "";
        // partakeid is read with getLong; a fractional JSON number is truncated toward zero, so
        // 12.9 becomes 12.
        if (obj.has("partakeid"))
            this.partakeid = obj.getLong("partakeid");
        if (obj.has("ip"))
            this.ip = obj.getString("ip");
        else
            this.ip = "";
        if (obj.has("subperiods"))
            this.subperiods = obj.getInt("subperiods");
        if (obj.has("createtime"))
            this.createtime = obj.getString("createtime");
        else
            this.createtime = "";
        if (obj.has("zxq"))
            this.zxq = obj.getInt("zxq");
        // getBoolean accepts a JSON boolean or the strings true/false in any case; any other value
        // throws JSONException.
        if (obj.has("checkecy"))
            this.checkecy = obj.getBoolean("checkecy");
        if (obj.has("price"))
            this.price = obj.getInt("price");
        if (obj.has("iscyflas"))
            this.iscyflas = obj.getBoolean("iscyflas");
        if (obj.has("imgdetailurl"))
            this.imgdetailurl = obj.getString("imgdetailurl");
        else
            this.imgdetailurl = "";
        // jxtime is kept as a string here, while JxGoodInfo parses its own jxtime as a long, so
        // the two values are not interchangeable.
        if (obj.has("jxtime"))
            this.jxtime = obj.getString("jxtime");
        else
            this.jxtime = "";
        if (obj.has("zhuanqu"))
            this.zhuanqu = obj.getInt("zhuanqu");
        if (obj.has("xyhao"))
            this.xyhao = obj.getString("xyhao");
        else
            this.xyhao = "";
        if (obj.has("usercynum"))
            this.usercynum = obj.getInt("usercynum");
        if (obj.has("groupxyhao"))
            this.groupxyhao = obj.getString("groupxyhao");
        else
            this.groupxyhao = "";
        // Collects image URLs from imgurdata, an array of objects, in array order. Objects without
        // imgurl are skipped, so the list can be shorter than the array:
        // [{imgurl:a},{},{imgurl:b}] yields [a, b]. An element that is not a JSON object makes
        // getJSONObject throw, which aborts the constructor.
        if (obj.has("imgurdata"))
        {
            JSONArray imgUrlDataArray = obj.getJSONArray("imgurdata");
            if (imgUrlDataArray != null && imgUrlDataArray.length() > 0)
            {
                for (int i = 0; i < imgUrlDataArray.length(); i++)
                {
                    JSONObject imgurlJson = imgUrlDataArray.getJSONObject(i);
                    if (imgurlJson.has("imgurl"))
                        imgList.add(imgurlJson.getString("imgurl"));
                }
            }
        }
    }
    /**
     * Returns 0 when the JSON lacked uuid, so 0 cannot be told apart from a missing identifier.
     */
    public long getUuid()
    {
        return uuid;
    }
    public void setUuid(long uuid)
    {
        this.uuid = uuid;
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
    public String getGmianimgurl()
    {
        return gmianimgurl;
    }
    public void setGmianimgurl(String gmianimgurl)
    {
        this.gmianimgurl = gmianimgurl;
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
    public short getStatus()
    {
        return status;
    }
    /**
     * Takes a short directly, so a caller holding an int must cast it and meets the same 16-bit
     * truncation as the constructor.
     */
    public void setStatus(short status)
    {
        this.status = status;
    }
    /**
     * Returns the internal list itself, so any change the caller makes alters this object.
     */
    public ArrayList<String> getImgList()
    {
        return imgList;
    }
    /**
     * Stores the given list reference; passing null makes later getImgList calls return null
     * instead of the empty list the field starts with.
     */
    public void setImgList(ArrayList<String> imgList)
    {
        this.imgList = imgList;
    }
    public int getCynumber()
    {
        return cynumber;
    }
    public void setCynumber(int cynumber)
    {
        this.cynumber = cynumber;
    }
    public long getKjtime()
    {
        return kjtime;
    }
    public void setKjtime(long kjtime)
    {
        this.kjtime = kjtime;
    }
    public String getProdname()
    {
        return prodname;
    }
    public void setProdname(String prodname)
    {
        this.prodname = prodname;
    }
    public int getCyrs()
    {
        return cyrs;
    }
    public void setCyrs(int cyrs)
    {
        this.cyrs = cyrs;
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
    public String getIp()
    {
        return ip;
    }
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    public int getSubperiods()
    {
        return subperiods;
    }
    public void setSubperiods(int subperiods)
    {
        this.subperiods = subperiods;
    }
    public String getCreatetime()
    {
        return createtime;
    }
    public void setCreatetime(String createtime)
    {
        this.createtime = createtime;
    }
    public int getZxq()
    {
        return zxq;
    }
    public void setZxq(int zxq)
    {
        this.zxq = zxq;
    }
    public boolean isCheckecy()
    {
        return checkecy;
    }
    public void setCheckecy(boolean checkecy)
    {
        this.checkecy = checkecy;
    }
    public int getPrice()
    {
        return price;
    }
    public void setPrice(int price)
    {
        this.price = price;
    }
    public boolean isIscyflas()
    {
        return iscyflas;
    }
    public void setIscyflas(boolean iscyflas)
    {
        this.iscyflas = iscyflas;
    }
    public String getImgdetailurl()
    {
        return imgdetailurl;
    }
    public void setImgdetailurl(String imgdetailurl)
    {
        this.imgdetailurl = imgdetailurl;
    }
    public String getJxtime()
    {
        return jxtime;
    }
    public void setJxtime(String jxtime)
    {
        this.jxtime = jxtime;
    }
    public int getZhuanqu()
    {
        return zhuanqu;
    }
    public void setZhuanqu(int zhuanqu)
    {
        this.zhuanqu = zhuanqu;
    }
    public String getXyhao()
    {
        return xyhao;
    }
    public void setXyhao(String xyhao)
    {
        this.xyhao = xyhao;
    }
    public int getUsercynum()
    {
        return usercynum;
    }
    public void setUsercynum(int usercynum)
    {
        this.usercynum = usercynum;
    }
    public String getGroupxyhao()
    {
        return groupxyhao;
    }
    /**
     * Like every String setter here, it accepts null, even though the JSON constructor never
     * leaves this field null.
     */
    public void setGroupxyhao(String groupxyhao)
    {
        this.groupxyhao = groupxyhao;
    }
}
