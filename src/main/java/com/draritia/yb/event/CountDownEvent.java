/*
 * Event holding an integer type, an optional item id and a time string. Neither constructor sets
 * the string, so it stays null until setTimestr, and itemid is 0 with the one-argument
 * constructor.
 */
package com.draritia.yb.event;

public class CountDownEvent
{
    private int type;
    
    public CountDownEvent(int _type)
    {
        type = _type;
    }
    
    private long itemid;
    
    /**
     * Only settable through setTimestr; null until then.
     */
    private String timestr;

    public CountDownEvent(int _type, long _itemid)
    {
        type = _type;
        itemid = _itemid;
        
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getItemid() {
        return itemid;
    }

    public void setItemid(long itemid) {
        this.itemid = itemid;
    }

    public String getTimestr() {
        return timestr;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }
    
}
