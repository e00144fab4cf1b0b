/*
 * Mutable record with a getter and setter per field: seven ints, two doubles, an order string, an
 * int counter and a string id; CoffeeJsonClass carries a list of these.
 */
package com.example.meika.recycletest;

public class CoffeeData {

    /**
     * Fields are package-private, so code in this package can also read and write them without
     * going through the accessors.
     */
    int comId;
    int cengid;
    int tongdao;
    int status;
    int leixing;//商品类型
    int pinzhong;//商品品种
    double danjia;//商品单价
    int shuliang;//购买数量
    double jine;//购买金额

    /**
     * Every new instance starts at 0; within this class only setErrorCount changes it.
     */
    int errorCount = 0;
    /**
     * Defaults to the string "0" rather than null, so getZdid returns "0" until setZdid replaces
     * it.
     */
    String zdid = "0";

    public String getDingdanhao() {
        return dingdanhao;
    }

    public void setDingdanhao(String dingdanhao) {
        this.dingdanhao = dingdanhao;
    }

    /**
     * Declared after its accessors, which makes no difference to them; it stays null until
     * setDingdanhao.
     */
    String dingdanhao;

    public int getLeixing() {
        return leixing;
    }

    public void setLeixing(int leixing) {
        this.leixing = leixing;
    }

    public int getPinzhong() {
        return pinzhong;
    }

    public void setPinzhong(int pinzhong) {
        this.pinzhong = pinzhong;
    }

    public double getDanjia() {
        return danjia;
    }

    public void setDanjia(double danjia) {
        this.danjia = danjia;
    }

    public int getShuliang() {
        return shuliang;
    }

    public void setShuliang(int shuliang) {
        this.shuliang = shuliang;
    }

    public double getJine() {
        return jine;
    }

    public void setJine(double jine) {
        this.jine = jine;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getZdid() {
        return zdid;
    }

    public void setZdid(String zdid) {
        this.zdid = zdid;
    }

    public int getCengid() {
        return cengid;
    }

    public void setCengid(int cengid) {
        this.cengid = cengid;
    }

    public int getTongdao() {
        return tongdao;
    }

    public void setTongdao(int tongdao) {
        this.tongdao = tongdao;
    }

    public int getComId() {
        return comId;
    }

    public void setComId(int comId) {
        this.comId = comId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
