/*
 * Holds one category read from JSON. cateid must be present, and each String field falls back to
 * an empty string when its key is missing, so none of them is null after JSON construction.
 */
package com.draritia.yb.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo implements Serializable
{
    private static final long serialVersionUID = -7159668584708878869L;
    private long              cateid;                                // 分类标识
    private String            iconurl;                               // 图片地址
    private String            url;
    private String            catename;
    
    /**
     * Leaves cateid at 0 and the three strings null until setters run, unlike the JSON
     * constructor.
     */
    public CategoryInfo()
    {
        super();
    }
    public CategoryInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // A missing or non-numeric cateid throws JSONException out of the constructor.
        this.cateid = obj.getLong("cateid");
        if (obj.has("iconurl"))
            this.iconurl = obj.getString("iconurl");
        else
            this.iconurl = "";
        if (obj.has("url"))
            this.url = obj.getString("url");
        else
            url = "";
        if (obj.has("catename"))
            this.catename = obj.getString("catename");
        else
            catename = "";
    }
    public long getCateid()
    {
        return cateid;
    }
    public void setCateid(long cateid)
    {
        this.cateid = cateid;
    }
    public String getIconurl()
    {
        return iconurl;
    }
    public void setIconurl(String iconurl)
    {
        this.iconurl = iconurl;
    }
    public String getUrl()
    {
        return url;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    public String getCatename()
    {
        return catename;
    }
    /**
     * Accepts null, which the JSON constructor never produces for this field.
     */
    public void setCatename(String catename)
    {
        this.catename = catename;
    }
    
}
