/*
 * Starts RoutePlaceMapActivity with a bare explicit intent, as AddRouteFragment does, after
 * TestEnv.start(). It checks only that the route_map and searchBar views exist.
 */
package com.garvolio.oops.group;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.oops.R;
import com.garvolio.oops.group.activity.RoutePlaceMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The itinerary post's map place picker, started as AddRouteFragment starts it, as far as the map SDK runs here. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlaceMapTest {
    private final GroupKit kit = new GroupKit();

    @After
    public void tearDown() {
        kit.closeAll();
    }

    @Test
    public void thePickerShowsItsMapAndSearchBar() throws Exception {
        TestEnv.start();
        // A plain Activity serves only as the context for the explicit intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.setClass(from, RoutePlaceMapActivity.class);
        Activity map = kit.start(intent);
        assertNotNull(map.findViewById(R.id.route_map));
        assertNotNull(map.findViewById(R.id.searchBar));
    }
}
