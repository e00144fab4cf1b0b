/*
 * Mutable holder of three Strings and one int, reached only through getters and setters; the
 * Strings start null and jifen starts at 0 until a setter runs.
 */
package com.example.meika.recycletest;

public class DuihuanJifen {

    private String user;
    private String dingdanhao;
    private String zdid;
    private int jifen;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDingdanhao() {
        return dingdanhao;
    }

    public void setDingdanhao(String dingdanhao) {
        this.dingdanhao = dingdanhao;
    }

    public String getZdid() {
        return zdid;
    }

    public void setZdid(String zdid) {
        this.zdid = zdid;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }
}
