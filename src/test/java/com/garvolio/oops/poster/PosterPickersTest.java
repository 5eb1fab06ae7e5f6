/*
 * Checks two settings pickers, each started as the settings screen would start it, with nothing
 * chosen yet. PosterMusicSettingActivity lists a "no music" row followed by songs grouped by
 * category, and PosterGroupSourceActivity lists the user's groups. In each, a row is checked and
 * the right-hand title button finishes the screen with the choice in the result intent.
 */
package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.server;
import static com.garvolio.oops.poster.PartKit.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v7.widget.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.garvolio.oops.R;
import com.garvolio.oops.poster.activity.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import server.*;

/** The poster settings' pickers: background music by category, and the source group among mine. */
@RunWith(RobolectricTestRunner.class)
public class PosterPickersTest {

    /**
     * Adds one song row to the server's music table; media_url is set after insert, from the
     * music_id read back from m, so the url names the id that the song was given.
     */
    private static void music(String category, String name) {
        JSONObject m = new JSONObject(true);
        m.put("type_name", category);
        m.put("music_name", name);
        m.put("singer", "Band");
        server().store().table(PosterEndpoints.MUSIC).insert("music_id", m);
        m.put("media_url", server().fileUrl("audio/" + m.getIntValue("music_id") + ".mp3"));
    }

    @Test
    public void pickMusicAndSourceGroupForThePoster() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        // Inserted in this order, Song A, B and C get music ids 1, 2 and 3, which is why Song B is
        // expected to come back with id 2.
        music("Pop", "Song A");
        music("Rock", "Song B");
        music("Pop", "Song C");
        PartKit.groupOf(me, "Stars");
        long moon = PartKit.groupOf(me, "Moon");

        // As PosterSettingFragment starts it (request 5), nothing picked yet.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PosterMusicSettingActivity.class);
        i.putExtra("music_id", 0);
        ActivityController<PosterMusicSettingActivity> mc = Robolectric.buildActivity(PosterMusicSettingActivity.class, i).setup();
        Activity musicPage = mc.get();
        RecyclerView songs = (RecyclerView) musicPage.findViewById(R.id.posterMusicList);
        // "no music", then the songs by category: Pop A, Pop C, Rock B
        await(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 4);
        // Rows are none, Song A, Song C, Song B: Song C sits with the other Pop song although it
        // was inserted after Song B.
        assertEquals("Song C", ((TextView) PartKit.row(songs, 2).findViewById(R.id.musicName)).getText().toString());
        // Row 3 is Song B, the only Rock song.
        PartKit.click(PartKit.row(songs, 3).findViewById(R.id.musicCheckBox));
        PartKit.click(musicPage.findViewById(R.id.txtRight));
        // The confirm button in the title bar finishes the screen at once, with the result already
        // set.
        assertTrue(musicPage.isFinishing());
        Intent picked = shadowOf(musicPage).getResultIntent();
        assertEquals("Song B", picked.getStringExtra("music_name"));
        assertEquals(2, picked.getIntExtra("music_id", 0));
        mc.pause().stop().destroy();

        Intent g = new Intent(RuntimeEnvironment.getApplication(), PosterGroupSourceActivity.class);
        g.putExtra("group_id", 0);
        // An id of 0 with an empty name marks that no source group is chosen yet.
        g.putExtra("group_name", "");
        ActivityController<PosterGroupSourceActivity> gc = Robolectric.buildActivity(PosterGroupSourceActivity.class, g).setup();
        Activity groupPage = gc.get();
        RecyclerView groups = (RecyclerView) groupPage.findViewById(R.id.groupSourceList);
        await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() >= 2);
        // Row 1 is Moon, the second group created.
        assertEquals("Moon", ((TextView) PartKit.row(groups, 1).findViewById(R.id.groupName)).getText().toString());
        PartKit.click(PartKit.row(groups, 1).findViewById(R.id.groupCheckBox));
        PartKit.click(groupPage.findViewById(R.id.txtRight));
        Intent source = shadowOf(groupPage).getResultIntent();
        // getIntExtra gives an int, which is widened to long to compare with moon.
        assertEquals(moon, source.getIntExtra("group_id", 0));
        assertEquals("Moon", source.getStringExtra("group_name"));
        gc.pause().stop().destroy();
    }
}
