package com.example.meika.recycletest.database.tableclass;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tsell")
public class TSell {

    @Column(name = "id", isId = true, autoGen = true)
    public int id; //设置tsell表 的主键
    @Column(name = "zdid")
    public  String zdid;
    @Column(name = "kind")
    public  int kind;
    @Column(name = "json")
    public String json;
    /**
     * The no-argument constructor lets xUtils build objects for rows it reads.
     */
    public TSell() {

    }
}
