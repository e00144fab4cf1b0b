/*
 * Holds an int msg and the strings bh and jp, each exposed through a plain getter and setter with
 * no checks.
 */
package com.example.meika.recycletest;

public class Choujiang {
    private int msg;

    public int getMsg() {
        return msg;
    }

    public void setMsg(int msg) {
        this.msg = msg;
    }

    private String bh;
    private String jp;

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getJp() {
        return jp;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }
}
