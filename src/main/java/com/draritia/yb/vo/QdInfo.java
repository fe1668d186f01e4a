/*
 * Holds one goods record that is filled only through setters. There is no JSON constructor, so
 * every number starts at 0 and title and imgurl start null until set. Each getter returns exactly
 * what its setter last stored, without any check.
 */
package com.draritia.yb.vo;

import java.io.Serializable;

public class QdInfo implements Serializable
{
    /**
     * Only instance fields are serialized; changing this value makes QdInfo objects serialized
     * earlier unreadable.
     */
    private static final long serialVersionUID = -3954071658114322558L;
    private long              productid;                              //商品guid
    private String            title;                                 //商品标题
    private int               price;                                 //商品价格
    private int               qishu;                                 //期数
    private int               total;
    private int               cyrs;                                  //参与人数
    private int               zjcyrs;
    private String            imgurl;                                //商品图片
    
    public long getProductid()
    {
        return productid;
    }
    public void setProductid(long productid)
    {
        this.productid = productid;
    }
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public int getPrice()
    {
        return price;
    }
    public void setPrice(int price)
    {
        this.price = price;
    }
    public int getQishu()
    {
        return qishu;
    }
    public void setQishu(int qishu)
    {
        this.qishu = qishu;
    }
    public int getTotal()
    {
        return total;
    }
    /**
     * Nothing ties total to cyrs or zjcyrs; any int, including a negative one, is stored as given.
     */
    public void setTotal(int total)
    {
        this.total = total;
    }
    public int getCyrs()
    {
        return cyrs;
    }
    public void setCyrs(int cyrs)
    {
        this.cyrs = cyrs;
    }
    public int getZjcyrs()
    {
        return zjcyrs;
    }
    public void setZjcyrs(int zjcyrs)
    {
        this.zjcyrs = zjcyrs;
    }
    public String getImgurl()
    {
        return imgurl;
    }
    /**
     * Accepts null; no empty-string default applies anywhere in this class.
     */
    public void setImgurl(String imgurl)
    {
        this.imgurl = imgurl;
    }
}
