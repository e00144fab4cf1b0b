package com.example.meika.recycletest;

/**
 * Reply of the gateway's order query (read in lower case) with the prize draw of a paid order.
 */
public class OrderQuery {
    private String trade_status;
    private String out_trade_no;
    private JpBean jp;

    public String getTrade_status() {
        return trade_status;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public JpBean getJp() {
        return jp;
    }

    public void setJp(JpBean jp) {
        this.jp = jp;
    }

    // 抽奖结果：bh 转盘位置，jp 奖品；had>0 时只提示到公众号兑换
    public static class JpBean extends Choujiang {
        private int had;

        public int getHad() {
            return had;
        }
    }
}
