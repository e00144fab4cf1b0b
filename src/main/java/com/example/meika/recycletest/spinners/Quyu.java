/*
 * Plain bean that Gson fills by the field names area and areaname, so renaming either field breaks
 * parsing of the reply. The setters let code build entries itself.
 */
package com.example.meika.recycletest.spinners;

/************************
 * 区域下拉框的键值对象：area 为代码，areaname 为显示的名称
 * getarea.php 返回的 json 如下：
 [{"area":"代码","areaname":"名称"}, ...]
 串口与柜号也用它保存（area 为路径或编号）
 ************************/
public class Quyu {
    private String area;
    private String areaname;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }
}
