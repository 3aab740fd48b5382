/*
 * Holds a shop item's id, name and price, set in the constructor and exposed through getters only.
 * The protected fields remain writable by subclasses such as GoodsVip.
 */
package com.syvolin.goods;

/** Something the app's shop sells. */
public class Goods {
    protected int id;
    protected String name;
    protected double price;

    public Goods(int id, String name, double price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
