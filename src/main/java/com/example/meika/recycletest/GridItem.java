/*
 * Mutable record of a title and four ints behind getter/setter pairs; nothing relates kucun to
 * rongliang or checks ranges, so any int, negatives included, is stored as given.
 */
package com.example.meika.recycletest;

//数据结构描述
public class GridItem {
    private String title;
    private int huodao;
    private int comid;
    private int kucun;
    private int rongliang;
    public int getRongliang() {
        return rongliang;
    }
    public void setRongliang(int rongliang) {
        this.rongliang = rongliang;
    }
    public int getKucun() {
        return kucun;
    }
    public void setKucun(int kucun) {
        this.kucun = kucun;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getHuodao() {
        return huodao;
    }
    public void setHuodao(int huodao) {
        this.huodao = huodao;
    }
    public int getComid() {
        return comid;
    }
    public void setComid(int comid) {
        this.comid = comid;
    }
}
