/*
 * Immutable row for the cart table: the constructor sets all five fields once, and they are only
 * read afterwards. zongjia is stored as given and not computed, so callers must pass a consistent
 * total, for example danjia 2.5 and shuliang 3 with 7.5.
 */
package com.example.meika.recycletest.spinners;

/**********
 * 购物车表格的一行：物品、单价、数量、合价（负数为表头，0 为空格）
 **********/
public class Fruit {
    private int id; //通道号
    private String name;
    private float danjia;
    private int shuliang;
    private float zongjia;

    public Fruit(int id, String name, float danjia, int shuliang, float zongjia) {
        this.id = id;
        this.name = name;
        this.danjia = danjia;
        this.shuliang = shuliang;
        this.zongjia = zongjia;
    }

    public String getName() {
        return name;
    }

    public float getDanjia() {
        return danjia;
    }

    public int getShuliang() {
        return shuliang;
    }

    public float getZongjia() {
        return zongjia;
    }
}
