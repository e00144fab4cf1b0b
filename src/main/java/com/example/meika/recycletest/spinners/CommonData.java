/*
 * Plain bean for parsed list data: a count plus a list of DataBean rows, each holding up to five
 * string fields named $1$ to $5$. Callers fill it through the setters and read it back through the
 * getters.
 */
package com.example.meika.recycletest.spinners;

import java.util.List;

/************************
 * 通过加载服务器数据实现的下拉框的键值对象
 * 网络调试助手用来测试的json数据如下：

 {
 "data":[
 {
 "$1$":"2",
 "$2$":"客户2"
 },
 {
 "$1$":"4",
 "$2$":"客户4"
 },
 {
 "$1$":"5",
 "$2$":"所外1"
 }
 ],
 "count":3
 }

 ************************/
public class CommonData {

    /**
     * Stored separately from data, so nothing keeps it equal to data.size().
     */
    private int count;
    /**
     * Stays null until setData is called.
     */
    private List<DataBean> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One row of the list; any of the $1$ to $5$ fields that is never set stays null.
     */
    public static class DataBean {
        private String $1$;
        private String $2$;
        private String $3$;
        private String $4$;
        private String $5$;

        public String get$1$() {
            return $1$;
        }

        public void set$1$(String $1$) {
            this.$1$ = $1$;
        }

        public String get$2$() {
            return $2$;
        }

        public void set$2$(String $2$) {
            this.$2$ = $2$;
        }

        public String get$3$() {
            return $3$;
        }

        public void set$3$(String $3$) {
            this.$3$ = $3$;
        }

        public String get$4$() {
            return $4$;
        }

        public void set$4$(String $4$) {
            this.$4$ = $4$;
        }

        public String get$5$() {
            return $5$;
        }

        public void set$5$(String $5$) {
            this.$5$ = $5$;
        }
    }
}
