/*
 * Plain data holder that groups two lists of nested bean types, where each bean is only private
 * fields behind getter/setter pairs. The setters store the caller's list reference as given, so
 * later changes to that list show through the getters. Both lists stay null until set.
 */
package com.example.meika.recycletest;

import java.util.List;

public class Duihuan {


    private List<DuihuaninfoBean> duihuaninfo;
    private List<DuihuandetailBean> duihuandetail;

    public List<DuihuaninfoBean> getDuihuaninfo() {
        return duihuaninfo;
    }

    public void setDuihuaninfo(List<DuihuaninfoBean> duihuaninfo) {
        this.duihuaninfo = duihuaninfo;
    }

    public List<DuihuandetailBean> getDuihuandetail() {
        return duihuandetail;
    }

    public void setDuihuandetail(List<DuihuandetailBean> duihuandetail) {
        this.duihuandetail = duihuandetail;
    }

    /**
     * Holds one String plus three ints; the ints read 0 until set, so a stored 0 looks the same as
     * a value never supplied.
     */
    public static class DuihuaninfoBean {


        private String dingdanhao;
        private int shuliang;
        private int pinzhong;
        private int leixing;

        public String getDingdanhao() {
            return dingdanhao;
        }

        public void setDingdanhao(String dingdanhao) {
            this.dingdanhao = dingdanhao;
        }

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

        public int getShuliang() {
            return shuliang;
        }

        public void setShuliang(int shuliang) {
            this.shuliang = shuliang;
        }
    }

    /**
     * Carries only the pinzhong and leixing ints that DuihuaninfoBean also has; the two classes
     * share no supertype, so code reading both must handle each separately.
     */
    public static class DuihuandetailBean {

        private int pinzhong;
        private int leixing;

        public int getPinzhong() {
            return pinzhong;
        }

        public void setPinzhong(int pinzhong) {
            this.pinzhong = pinzhong;
        }

        public int getLeixing() {
            return leixing;
        }

        public void setLeixing(int leixing) {
            this.leixing = leixing;
        }
    }
}
