/*
 * Checks that PreferenceWrapper values come back as written: a string stored through postSave is
 * read back decoded, typed values put and then committed read back with their types, a blank
 * string reads as missing, and removeByPrefix removes matching keys once.
 */
package com.garvolio.infrastructure.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvolio.infrastructure.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceWrapperTest {

    @Test
    public void valuesSurviveTheRoundTrip() throws Exception {
        TestEnv.start();
        PreferenceWrapper prefs = PreferenceWrapper.getInstance();

        // The await loops because the test does not expect postSave's write to be done when it
        // returns; the value mixes non-ASCII text, a space and an ampersand, so any change from
        // encoding fails the equality.
        PreferenceWrapper.postSave("nick", "蓝 fan&co");
        TestEnv.await(() -> "蓝 fan&co".equals(prefs.getDecodedString("nick")));
        assertEquals("蓝 fan&co", prefs.getDecodedString("nick"));

        prefs.putInt("level", 4);
        prefs.putBoolean("guide", true);
        prefs.putString("blank", " ");
        assertTrue(prefs.commit());
        assertEquals(4, prefs.getInt("level", 0));
        assertTrue(prefs.getBoolean("guide", false));
        // A value of a single space is read back as absent, so getString returns the given
        // default.
        assertEquals("fallback", prefs.getString("blank", "fallback"));

        prefs.putLong("stamp", 42L);
        assertEquals(Long.valueOf(42L), prefs.getLong("stamp"));
        // "lev" matches the "level" key, so the first call returns true; the second finds nothing
        // left and returns false, and the int then reads as its default 0.
        assertTrue(prefs.removeByPrefix("lev"));
        assertFalse(prefs.removeByPrefix("lev"));
        assertEquals(0, prefs.getInt("level", 0));
    }
}
