/*
 * Event holding an integer type and, with the two-argument constructor, a float amount; the
 * one-argument form leaves the amount at 0.
 */
package com.draritia.yb.event;

public class CommonEvent {

    private int type;
    
    
    public CommonEvent(int _type)
    {
        type = _type;
    }
    private float amout;



    public CommonEvent(int _type,float _amout)
    {
        type = _type;
        amout = _amout;

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getAmout() {
        return amout;
    }

    public void setAmout(float amout) {
        this.amout = amout;
    }
}
