package com.talrivo.utils;

import java.util.ArrayList;

/** The cart: restored by HomeActivity from the "cartpref" preferences, saved by every add. */
public class Utils {
    public static ArrayList<CartItem> cartlist = new ArrayList<CartItem>();
}
