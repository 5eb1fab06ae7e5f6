/*
 * Checks that fetched service info survives into a new manager. After start, it waits until the
 * cached preference string holds the stub server's base URL. It then builds a fresh
 * ServiceInfoManager and reads its info: fans_url must be the base URL and img_prefix the base URL
 * plus "files/".
 */
package com.garvolio.oops.common;

import static com.garvolio.infrastructure.TestEnv.await;
import static org.junit.Assert.assertEquals;

import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.oops.common.pojo.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoManagerTest {
    /** The fetched reply is kept in preferences, and a new start's manager answers from it before asking again. */
    @Test
    public void aNewStartReadsTheCachedServiceInfoFirst() throws Exception {
        StubServer server = TestEnv.start();
        await(() -> PreferenceWrapper.getInstance().getDecodedString("fans_app_service_info").contains(server.getBaseUrl()));

        // The constructor is private; reflection gives a new instance, standing for a new app
        // start.
        Constructor<ServiceInfoManager> c = ServiceInfoManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        ServiceInfo info = c.newInstance().getServiceInfo();
        assertEquals(server.getBaseUrl(), info.server.fans_url);
        assertEquals(server.getBaseUrl() + "files/", info.server.img_prefix);
    }
}
