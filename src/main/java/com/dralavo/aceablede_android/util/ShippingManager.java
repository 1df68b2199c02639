package com.dralavo.aceablede_android.util;

import com.dralavo.aceablede_android.DralavoApplication;

/** Shipping manager kept by DralavoApplication; it holds no data yet. */
public class ShippingManager {

    public static ShippingManager getInstance() {
        return DralavoApplication.getInstance().getShippingManager();
    }
}
