/*
 * Checks that PurchaseManager, once requestProductCourses has loaded the TX catalogue from
 * TestServer, gives each product type's store SKU and finds product courses by key.
 */
package com.dralavo.aceablede_android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralavo.aceablede_android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /** PurchaseTaskFragment finds the course's store SKU and product by these lookups. */
    @Test
    public void skuAndProductCourseLookups() {
        TestServer.start();
        PurchaseManager purchases = PurchaseManager.getInstance();
        // The request answers through a callback, and its value must be true before the lookups
        // below are checked.
        assertTrue(TestServer.call(cb -> purchases.requestProductCourses("TX", cb)).value);
        assertEquals("tx_de_course", purchases.getSkuForType("COURSE"));
        // A type with no SKU gives the text "null", not a Java null.
        assertEquals("null", purchases.getSkuForType("EXAM"));
        assertEquals(18, purchases.getProductCourseByKey("TX_ADULT_FREE").getMinAge());
        assertTrue(purchases.getProductCourseByKey("TX_DE_FREE").isFree());
    }
}
