/*
 * Mutable record of four private ints with a getter and setter each, all starting at 0 and stored
 * without any range or consistency checks.
 */
package com.example.meika.recycletest;

public class DpjParam {
    private int huowuid;
    private int stid;
    private int len;

    public int getTdid() {
        return tdid;
    }

    public void setTdid(int tdid) {
        this.tdid = tdid;
    }

    private int tdid;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getStid() {
        return stid;
    }

    public void setStid(int stid) {
        this.stid = stid;
    }

    public int getHuowuid() {
        return huowuid;
    }

    public void setHuowuid(int huowuid) {
        this.huowuid = huowuid;
    }
}
