/*
 * Feeds a location fix to the app as the SDK would and follows it to the server. With the main
 * screen up, the fix goes to a LocationCallback bound to the LocationManager singleton. The test
 * then polls the stub server's locations table, keyed by the signed-in uid, until the coordinates
 * arrive as "lat,lng". It also checks that the address went into "location" and that the manager
 * kept the fix.
 */
package com.garvolio.oops.common;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.MiscEndpoints;
import server.StubServer;

/**
 * The AMap SDK locates through its own network service, which gives no fix here; the test hands
 * the fix to the listener the app registers with the SDK, as the SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    @Test
    public void fixFromTheLocationClientIsReportedToTheServer() throws Exception {
        StubServer server = TestEnv.start();
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<FansMainActivity> main = Robolectric.buildActivity(FansMainActivity.class).setup();
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(39.5);
        fix.setLongitude(116.25);
        fix.setAddress("Chaoyang, Beijing");
        LocationManager manager = LocationManager.getInstance(RuntimeEnvironment.getApplication());
        // An inner-class instance bound to this manager, so what the callback stores lands in
        // manager.location.
        manager.new LocationCallback().onLocationChanged(fix);

        long uid = AccountManager.getInstance().getUid();
        TestEnv.await(() -> {
            JSONObject row = server.store().table(MiscEndpoints.LOCATIONS).get(uid);
            // Both values are exact in binary, so their plain decimal text is expected with no
            // rounding digits.
            return row != null && "39.5,116.25".equals(row.getString("coords"));
        });
        assertEquals("Chaoyang, Beijing", server.store().table(MiscEndpoints.LOCATIONS).get(uid).getString("location"));
        assertEquals(fix, manager.location);
        main.pause().stop().destroy();
    }
}
