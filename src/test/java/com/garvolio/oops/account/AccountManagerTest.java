/*
 * Before each test a fresh stub-server user is signed in: getRT's reply feeds login, and login's
 * reply goes to AccountManager.onLogin, all in nested callbacks. setUp then waits until
 * AccountManager's sid equals the sid on the server's row. The tests check logout, the temp uid a
 * guest is given, and that a 604 reply clears the sid.
 */
package com.garvolio.oops.account;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.TestEnv;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.AccountUserPrelogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AccountEndpoints;
import server.StartEndpoints;

/** The account's session rules: the temp uid of the start, logout, and a 604 reply ending the session. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * The row addUser returned; the 604 test edits it so the server no longer accepts the client's
     * sid.
     */
    private JSONObject user;

    /** Signs a fresh server user in through AccountApi's pre-login and login, as LoginFragment does. */
    @Before
    public void signIn() throws Exception {
        TestEnv.start();
        // "138" plus the last eight decimal digits of nanoTime, zero-padded, gives an 11-digit
        // number that varies from run to run; for example 123456789012 % 100000000 = 56789012,
        // giving "13856789012".
        String mobile = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        user = StartEndpoints.addUser(server(), mobile, "secret66", "Lan");
        AccountApi.getRT(new JsonHttpHandler<AccountUserPrelogin>() {
            @Override
            public void onOk(AccountUserPrelogin rt) {
                AccountApi.login(mobile, "secret66", rt.time, rt.random, new JsonHttpHandler<AccountUser>() {
                    @Override
                    public void onOk(AccountUser u) {
                        AccountManager.getInstance().onLogin(u);
                    }
                });
            }
        });
        // The sid is compared with the server row's, so the wait ends only when this user's login
        // has reached AccountManager.
        await(() -> AccountManager.getInstance().getSid().equals(user.getString("sid")));
    }

    @Test
    public void theStartAsksATempUidThatStandsForTheGuestAfterLogout() throws Exception {
        AccountManager.getInstance().logout();
        // The start asks it too, but a first start asks before the service info points at the stand-in.
        AccountManager.getInstance().ensurePreUid();
        // A uid above TEMP_UID_BASE is a temp uid; subtracting the base gives its row in the stub
        // server's TEMP_UIDS table, which must exist.
        await(() -> AccountManager.getInstance().getUid() > AccountEndpoints.TEMP_UID_BASE);
        long row = AccountManager.getInstance().getUid() - AccountEndpoints.TEMP_UID_BASE;
        assertNotNull(server().store().table(AccountEndpoints.TEMP_UIDS).get(row));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        assertTrue(AccountManager.getInstance().isLoggedIn());
        AccountManager.getInstance().logout();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The in-memory sid is empty at once; the stored sid is awaited because it may be written
        // later.
        assertEquals("", AccountManager.getInstance().getSid());
        await(() -> PreferenceWrapper.getInstance().getDecodedString("account_current_login_sid").isEmpty());
    }

    @Test
    public void aReplyWithError604ClearsTheSid() throws Exception {
        // the server no longer holds this session
        user.put("sid", "expired");
        // Both the sid and the sids entry on the row change, so the client's sid matches neither.
        user.remove("sids");
        // updateProfile is sent with the stale sid; the test expects the sid to be cleared and the
        // user logged out.
        AccountManager.getInstance().updateProfile("Lan2", null, null, null, false);
        await(() -> AccountManager.getInstance().getSid().isEmpty());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The nick on the server row is still Lan, so the update was not applied.
        assertEquals("Lan", user.getString("nick"));
    }
}
