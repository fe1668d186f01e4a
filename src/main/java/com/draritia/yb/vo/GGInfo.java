/*
 * Holds one notice read from a JSON object: the JSON constructor sets uuid and content once, the
 * getters only read them, and the no-argument constructor leaves uuid 0 and content null.
 */
package com.draritia.yb.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One public notice shown in the home page's notice bar.
 */
public class GGInfo implements Serializable
{
    private static final long serialVersionUID = 4105482326458410873L;
    private long              uuid;                                   // guid标识
    private String            content;                                // 公告内容
    
    public GGInfo()
    {
        super();
    }
    public GGInfo(JSONObject obj)
        throws JSONException
    {
        super();
        // Throws JSONException when uuid is absent or can't be read as a number, so the whole
        // notice fails to build.
        this.uuid = obj.getLong("uuid");
        // Absent content becomes an empty string, not null.
        if (obj.has("content"))
            this.content = obj.getString("content");
        else
            this.content = "";
    }
    public long getUuid()
    {
        return uuid;
    }
    public String getContent()
    {
        return content;
    }
    
}
