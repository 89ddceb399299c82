/*
 * Holds one product line's code, name, unit price, quantity, option and thumbnail. Only quantity
 * can change after construction, and getTotal multiplies price by quantity.
 */
package com.talrivo.utils;

/** One cart line, stored with Gson under "Key" in the "cartpref" preferences. */
public class CartItem {
    /**
     * Gson stores these field names as JSON keys, so renaming a field leaves it unset when a cart
     * saved earlier is read.
     */
    private String code;
    private String name;
    private double price;
    private int quantity;
    private String option;
    private String thumb;

    public CartItem(String code, String name, double price, int quantity, String option, String thumb) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.option = option;
        this.thumb = thumb;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getOption() {
        return option;
    }

    public String getthumb() {
        return thumb;
    }

    public double getTotal() {
        // For example, a price of 250.0 and a quantity of 3 give 750.0.
        return price * quantity;
    }
}
