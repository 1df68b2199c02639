package com.dralavo.aceablede_android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @Test
    public void statesAndAStatesCoursesLoad() {
        TestServer.start();
        PurchaseManager purchases = PurchaseManager.getInstance();
        assertEquals("null", TestServer.call(cb -> purchases.requestStates(cb)).error);
        JSONArray states = purchases.getStates();
        assertEquals("Texas", JSONUtil.getString(JSONUtil.getJSONObject(states, 0), "name"));
        assertTrue(JSONUtil.getBoolean(JSONUtil.getJSONObject(states, 0), "available"));
        assertFalse(JSONUtil.getBoolean(JSONUtil.getJSONObject(states, 2), "available")); // Nevada has no courses

        assertTrue(TestServer.call(cb -> purchases.requestProductCourses("TX", cb)).value);
        assertEquals(3, purchases.getProductCourses().size());
        ProductCourse paid = purchases.getProductCourseById("tx-paid");
        assertEquals("$49.99", paid.getPrice());
        assertEquals("tx_de_course", paid.getSku());
        assertFalse(paid.isFree());
        assertEquals("tx-de", paid.getCourseId());
        assertEquals(18, purchases.getProductCourseByKey("TX_ADULT_FREE").getMinAge());
        assertTrue(purchases.getProductCourseByKey("TX_DE_FREE").isFree());
        assertEquals("tx_de_course", purchases.getSkuForType("COURSE"));
        assertEquals("null", purchases.getSkuForType("EXAM"));

        assertTrue(TestServer.call(cb -> purchases.requestProductCourses("CA", cb)).value);
        assertEquals(1, purchases.getProductCourses().size());
        assertNull(purchases.getProductCourseById("tx-paid"));
    }
}
