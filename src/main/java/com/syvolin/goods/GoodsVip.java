package com.syvolin.goods;

/** A VIP membership on sale: the user group (9 is VIP) it buys and for how many days. */
public class GoodsVip extends Goods {
    private int class_id;
    private int detail_id;
    private int group_id;
    private int days;

    public GoodsVip(int id, int class_id, int detail_id, String name, int price, int group_id, int days) {
        super(id, name, price);
        this.class_id = class_id;
        this.detail_id = detail_id;
        this.group_id = group_id;
        this.days = days;
    }
}
