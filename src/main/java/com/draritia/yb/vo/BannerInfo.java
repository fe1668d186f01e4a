/*
 * Holds one banner entry read from a JSON object, with a getter and setter per field. The JSON
 * constructor requires uuid and reads the other keys only when present; the no-argument
 * constructor leaves every field at its Java default for filling through setters.
 */
package com.draritia.yb.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo implements Serializable
{
    /**
     * Changing this value makes BannerInfo objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -5768318926876568143L;
    private long              uuid;                                   // guid标识
    private String            imgurl;                                 // 图片地址
    private String            clienturl;
    private String            gourl;
    private int               type;
    private String            tilte;
    
    public BannerInfo()
    {
        super();
    }
    public BannerInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // uuid is mandatory: getLong throws JSONException when the key is missing or not numeric,
        // so the whole construction fails.
        this.uuid = obj.getLong("uuid");
        if (obj.has("imgurl"))
            this.imgurl = obj.getString("imgurl");
        else
            this.imgurl = "";
        // Unlike imgurl, clienturl, gourl and tilte have no fallback, so they stay null when
        // absent, and type stays 0.
        if (obj.has("clienturl"))
            this.clienturl = obj.getString("clienturl");
        if (obj.has("gourl"))
            this.gourl = obj.getString("gourl");
        if (obj.has("type"))
            this.type = obj.getInt("type");
        if (obj.has("tilte"))
            this.tilte = obj.getString("tilte");
    }
    public long getUuid()
    {
        return uuid;
    }
    public void setUuid(long uuid)
    {
        this.uuid = uuid;
    }
    public String getImgurl()
    {
        return imgurl;
    }
    public void setImgurl(String imgurl)
    {
        this.imgurl = imgurl;
    }
    public String getClienturl()
    {
        return clienturl;
    }
    public void setClienturl(String clienturl)
    {
        this.clienturl = clienturl;
    }
    public String getGourl()
    {
        return gourl;
    }
    public void setGourl(String gourl)
    {
        this.gourl = gourl;
    }
    public int getType()
    {
        return type;
    }
    public void setType(int type)
    {
        this.type = type;
    }
    public String getTilte()
    {
        return tilte;
    }
    public void setTilte(String tilte)
    {
        this.tilte = tilte;
    }
    
}
