package com.dralavo.aceablede_android.util;

/** Shipping manager kept by DralavoApplication; it holds no data yet. */
public class ShippingManager {
}
