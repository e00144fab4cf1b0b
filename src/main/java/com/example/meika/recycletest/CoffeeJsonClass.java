/*
 * Mutable record grouping eight package-private scalar fields with a list of CoffeeData entries,
 * each exposed through a plain getter and setter.
 */
package com.example.meika.recycletest;

import java.util.List;

public class CoffeeJsonClass {
    /**
     * Null until setData; the setter keeps the caller's list itself, so later edits to that list
     * show through getData.
     */
    List<CoffeeData> data;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getZdid() {
        return zdid;
    }

    public void setZdid(String zdid) {
        this.zdid = zdid;
    }

    public String getDingdanhao() {
        return dingdanhao;
    }

    public void setDingdanhao(String dingdanhao) {
        this.dingdanhao = dingdanhao;
    }

    /**
     * Unlike CoffeeData.zdid this field has no default and starts as null.
     */
    String zdid;
    String openid;
    int kind;
    String xiadan;
    String zhifu;
    /**
     * Holds its own double amount, set independently of the jine values of the entries in data;
     * nothing here sums them.
     */
    double jine;
    String dingdanhao;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getXiadan() {
        return xiadan;
    }

    public void setXiadan(String xiadan) {
        this.xiadan = xiadan;
    }

    public String getZhifu() {
        return zhifu;
    }

    public void setZhifu(String zhifu) {
        this.zhifu = zhifu;
    }

    public double getJine() {
        return jine;
    }

    public void setJine(double jine) {
        this.jine = jine;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    int status;

    public List<CoffeeData> getData() {
        return data;
    }

    public void setData(List<CoffeeData> data) {
        this.data = data;
    }
}
