/*
 * Holds one client payload as seven lists of small nested record types, with a plain getter and
 * setter per field and no checks. Setters store the list they are given and getters hand back that
 * same reference, so changes made through either side are seen by both. Every list and string
 * starts as null and every int as 0 until set. DownMovie calls size() directly on the guanggaores
 * and choujiangresdetail lists, so both must be set, even if empty, before its download chain
 * reaches them.
 */
package com.example.meika.recycletest;

import java.util.List;

public class ClientInfo {

    private List<InfoBean> info;
    private List<DetailBean> detail;
    private List<TongdaoBean> tongdao;
    private List<GuanggaoBean> guanggao;
    /**
     * Each entry's name is used by DownMovie.downloadGuanggaoResFile both as the file name under
     * /sdcard/DCIM/ and as the last part of the download URL, after movie/.
     */
    private List<GuanggaoresBean> guanggaores;
    /**
     * Entries hold only two strings, and DownMovie reads nothing from this list when downloading.
     */
    private List<ChoujiangresmainBean> choujiangresmain;
    /**
     * Each entry's tupian names an image that DownMovie.downloadChoujiangResFile fetches from
     * imges/ and saves under /sdcard/Pictures/.
     */
    private List<ChoujiangresdetailBean> choujiangresdetail;

    public List<InfoBean> getInfo() {
        return info;
    }

    public void setInfo(List<InfoBean> info) {
        this.info = info;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public List<TongdaoBean> getTongdao() {
        return tongdao;
    }

    public void setTongdao(List<TongdaoBean> tongdao) {
        this.tongdao = tongdao;
    }

    public List<GuanggaoBean> getGuanggao() {
        return guanggao;
    }

    public void setGuanggao(List<GuanggaoBean> guanggao) {
        this.guanggao = guanggao;
    }

    public List<GuanggaoresBean> getGuanggaores() {
        return guanggaores;
    }

    public void setGuanggaores(List<GuanggaoresBean> guanggaores) {
        this.guanggaores = guanggaores;
    }

    public List<ChoujiangresmainBean> getChoujiangresmain() {
        return choujiangresmain;
    }

    public void setChoujiangresmain(List<ChoujiangresmainBean> choujiangresmain) {
        this.choujiangresmain = choujiangresmain;
    }

    public List<ChoujiangresdetailBean> getChoujiangresdetail() {
        return choujiangresdetail;
    }

    public void setChoujiangresdetail(List<ChoujiangresdetailBean> choujiangresdetail) {
        this.choujiangresdetail = choujiangresdetail;
    }

    /**
     * Record for the info list; mainmovieid is typed Object while its setter accepts only an int.
     */
    public static class InfoBean {

        private int comid;
        /**
         * setMainmovieid boxes its int argument into an Integer, so getMainmovieid returns an
         * Integer after a set and null before one; callers need a cast or an instanceof check to
         * use it as a number.
         */
        private Object mainmovieid;
        private String choujiangbh;
        private String shangcheng;


        public String getShangcheng() {
            return shangcheng;
        }

        public void setShangcheng(String shangcheng) {
            this.shangcheng = shangcheng;
        }

        public Object getMainmovieid() {
            return mainmovieid;
        }

        public void setMainmovieid(int mainmovieid) {
            this.mainmovieid = mainmovieid;
        }

        public String getChoujiangbh() {
            return choujiangbh;
        }

        public void setChoujiangbh(String choujiangbh) {
            this.choujiangbh = choujiangbh;
        }

        public int getComid() {
            return comid;
        }

        public void setComid(int comid) {
            this.comid = comid;
        }
    }

    /**
     * Record for the detail list: eight ints that default to 0 and four strings that default to
     * null when never set; nothing is range-checked, so negative or zero values pass through
     * unchanged.
     */
    public static class DetailBean {

        private int comid;
        private int cengid;
        private int tongdao;
        private int jiage;
        private int kucun;
        private int rongliang;
        private String huowu;
        private String enhuowu;
        private int huowuid;
        private String pic;
        private String movie;
        private int zhekou;

        public int getComid() {
            return comid;
        }

        public void setComid(int comid) {
            this.comid = comid;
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

        public int getJiage() {
            return jiage;
        }

        public void setJiage(int jiage) {
            this.jiage = jiage;
        }

        public int getKucun() {
            return kucun;
        }

        public void setKucun(int kucun) {
            this.kucun = kucun;
        }

        public int getRongliang() {
            return rongliang;
        }

        public void setRongliang(int rongliang) {
            this.rongliang = rongliang;
        }

        public String getHuowu() {
            return huowu;
        }

        public void setHuowu(String huowu) {
            this.huowu = huowu;
        }

        public String getEnhuowu() {
            return enhuowu;
        }

        public void setEnhuowu(String enhuowu) {
            this.enhuowu = enhuowu;
        }

        public int getHuowuid() {
            return huowuid;
        }

        public void setHuowuid(int huowuid) {
            this.huowuid = huowuid;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getMovie() {
            return movie;
        }

        public void setMovie(String movie) {
            this.movie = movie;
        }

        public int getZhekou() {
            return zhekou;
        }

        public void setZhekou(int zhekou) {
            this.zhekou = zhekou;
        }
    }

    /**
     * Record for the tongdao list with four ints, each 0 until set.
     */
    public static class TongdaoBean {

        private int cengid;
        private int tongdaoshu;
        private int comid;
        private int juli;

        public int getCengid() {
            return cengid;
        }

        public void setCengid(int cengid) {
            this.cengid = cengid;
        }

        public int getTongdaoshu() {
            return tongdaoshu;
        }

        public void setTongdaoshu(int tongdaoshu) {
            this.tongdaoshu = tongdaoshu;
        }

        public int getComid() {
            return comid;
        }

        public void setComid(int comid) {
            this.comid = comid;
        }

        public int getJuli() {
            return juli;
        }

        public void setJuli(int juli) {
            this.juli = juli;
        }
    }

    /**
     * Record for the guanggao list carrying a single html string, null until set.
     */
    public static class GuanggaoBean {

        private String html;

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }

    /**
     * Record for the guanggaores list; of its three fields DownMovie reads only name, builds a
     * save path from it and skips the entry when that path resolves outside /sdcard/DCIM/.
     */
    public static class GuanggaoresBean {

        private int ggid;
        private int kind;
        private String name;

        public int getGgid() {
            return ggid;
        }

        public void setGgid(int ggid) {
            this.ggid = ggid;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Record for the choujiangresmain list holding two strings, each null until set.
     */
    public static class ChoujiangresmainBean {

        private String mingcheng;
        private String tupianpre;

        public String getMingcheng() {
            return mingcheng;
        }

        public void setMingcheng(String mingcheng) {
            this.mingcheng = mingcheng;
        }

        public String getTupianpre() {
            return tupianpre;
        }

        public void setTupianpre(String tupianpre) {
            this.tupianpre = tupianpre;
        }
    }

    /**
     * Record for the choujiangresdetail list holding three strings; when tupian is null, string
     * concatenation in DownMovie produces the file name null rather than failing.
     */
    public static class ChoujiangresdetailBean {

        private String yanse;
        private String wenzi;
        private String tupian;

        public String getYanse() {
            return yanse;
        }

        public void setYanse(String yanse) {
            this.yanse = yanse;
        }

        public String getWenzi() {
            return wenzi;
        }

        public void setWenzi(String wenzi) {
            this.wenzi = wenzi;
        }

        public String getTupian() {
            return tupian;
        }

        public void setTupian(String tupian) {
            this.tupian = tupian;
        }
    }
}
