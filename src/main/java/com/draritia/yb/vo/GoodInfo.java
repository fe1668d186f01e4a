/*
 * Holds one goods entry read from JSON, with a getter and setter per field. uuid must be present
 * and the other keys are optional. url defaults to an empty string, while tilte and imgurl stay
 * null when missing and the numbers stay 0.
 */
package com.draritia.yb.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodInfo implements Serializable
{
    /**
     * Changing this value makes GoodInfo objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = -7486281574530698817L;
    private long              uuid;                                   // guid标识
    private int               shuji;                                 // 期数
    private int               price;                                 // 商品价格
    private short             status;                               // 状态
    private int               gtotail;
    private int               cyrs;                                   // 参与人数
    private int               zhuanqu;                              // 专区
    private String            tilte;                                   // 商品名称
    private String            imgurl;                                 // 图片地址
    private String            url;
    
    /**
     * Leaves every string, url included, null until setters run.
     */
    public GoodInfo()
    {
        super();
    }
    public GoodInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // A missing or non-numeric uuid throws JSONException before any other field is read.
        this.uuid = obj.getLong("uuid");
        if (obj.has("shuji"))
            this.shuji = obj.getInt("shuji");
        if (obj.has("price"))
            this.price = obj.getInt("price");
        // The cast to short keeps only the low 16 bits, so 65537 arrives as 1.
        if (obj.has("status"))
            this.status = (short)obj.getInt("status");
        if (obj.has("gtotail"))
            this.gtotail = obj.getInt("gtotail");
        if (obj.has("cyrs"))
            this.cyrs = obj.getInt("cyrs");
        if (obj.has("zhuanqu"))
            this.zhuanqu = obj.getInt("zhuanqu");
        // This key and imgurl have no else branch, so callers must null-check both, whereas url
        // below is always non-null after JSON construction.
        if (obj.has("tilte"))
            this.tilte = obj.getString("tilte");
        if (obj.has("imgurl"))
            this.imgurl = obj.getString("imgurl");
        if (obj.has("url"))
            this.url = obj.getString("url");
        else
            url = "";
        
    }
    public long getUuid()
    {
        return uuid;
    }
    public void setUuid(long uuid)
    {
        this.uuid = uuid;
    }
    public int getShuji()
    {
        return shuji;
    }
    public void setShuji(int shuji)
    {
        this.shuji = shuji;
    }
    public int getPrice()
    {
        return price;
    }
    public void setPrice(int price)
    {
        this.price = price;
    }
    public short getStatus()
    {
        return status;
    }
    /**
     * Takes a short, matching the cast applied to the JSON value.
     */
    public void setStatus(short status)
    {
        this.status = status;
    }
    public int getGtotail()
    {
        return gtotail;
    }
    public void setGtotail(int gtotail)
    {
        this.gtotail = gtotail;
    }
    public int getCyrs()
    {
        return cyrs;
    }
    public void setCyrs(int cyrs)
    {
        this.cyrs = cyrs;
    }
    public int getZhuanqu()
    {
        return zhuanqu;
    }
    public void setZhuanqu(int zhuanqu)
    {
        this.zhuanqu = zhuanqu;
    }
    public String getTilte()
    {
        return tilte;
    }
    public void setTilte(String tilte)
    {
        this.tilte = tilte;
    }
    public String getImgurl()
    {
        return imgurl;
    }
    public void setImgurl(String imgurl)
    {
        this.imgurl = imgurl;
    }
    public String getUrl()
    {
        return url;
    }
    /**
     * Accepts null, undoing the empty-string default set by the JSON constructor.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }
    
}
