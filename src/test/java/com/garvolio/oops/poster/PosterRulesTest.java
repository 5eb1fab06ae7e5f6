/*
 * Checks, through direct PosterApi calls against the test server, which poster requests are
 * refused and with which message, and how the hot poster list pages. The outcome helper turns the
 * callback of any PosterApi call into one string, so each refusal is a single assertEquals on the
 * message. List pages are read through a JsonHttpHandler in the same wait-until-set way. Each test
 * first signs a user in with PartKit and seeds poster rows straight into the server store, so
 * every expectation rests on that seeded data.
 */
package com.garvolio.oops.poster;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;

import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.errors.*;
import com.garvolio.oops.account.*;
import com.garvolio.oops.poster.api.*;
import com.garvolio.oops.poster.model.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.function.*;
import server.*;

/** The rules the poster jobs rest on, as the server stand-in keeps them (PosterApi calls). */
@RunWith(RobolectricTestRunner.class)
public class PosterRulesTest {

    /** "ok" or the error message a PosterApi call ends with. */
    private static String outcome(Consumer<PosterApi.PosterCallback<Object>> call) throws Exception {
        // A one-slot array, because the anonymous callback can only write to an effectively final
        // local; null means no answer has come yet.
        String[] out = new String[1];
        call.accept(new PosterApi.PosterCallback<Object>() {
            @Override
            public void onResult(Object result) {
                out[0] = "ok";
            }

            @Override
            public void onError(String message) {
                out[0] = message;
            }
        });
        // The method returns only after one of the two callbacks has filled the slot.
        await(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void onlyTheMakerChangesOrDeletesAPosterAndAPosterKeepsAPage() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        JSONObject other = StartEndpoints.addUser(server(), "13100000001", "pw", "Other");
        // One poster for each account, so the refusals below differ from the passing calls only in
        // who owns the poster.
        JSONObject theirs = PartKit.poster(other.getLongValue("uid"), "Theirs", 1, 0);
        JSONObject mine = PartKit.poster(me.getLongValue("uid"), "Mine", 1, 0);
        // The signed-in account's uid, passed as the acting user in both deletes.
        int uid = AccountManager.getInstance().getUid();

        assertEquals("不能删除别人的海报", outcome(cb -> PosterApi.deletePoster(RuntimeEnvironment.getApplication(), theirs.getIntValue("id"), uid, (PosterApi.PosterCallback) cb)));
        assertEquals("不能修改别人的海报", outcome(cb -> PosterApi.savePages(RuntimeEnvironment.getApplication(), theirs.getIntValue("id"), 0, "{}", "[]", (PosterApi.PosterCallback) cb)));
        // The same empty "[]" page list as the call above, but on the user's own poster, so it
        // passes the owner check and meets the at-least-one-page rule instead.
        assertEquals("海报至少要有一页", outcome(cb -> PosterApi.savePages(RuntimeEnvironment.getApplication(), mine.getIntValue("id"), 0, "{}", "[]", (PosterApi.PosterCallback) cb)));
        // Poster id 0 with template id 99999; the expected answer is the template-does-not-exist
        // message.
        assertEquals("模板不存在", outcome(cb -> PosterApi.savePages(RuntimeEnvironment.getApplication(), 0, 99999, "{}", "", (PosterApi.PosterCallback) cb)));
        // The refused delete left the other user's poster in the store.
        assertNotNull(server().store().table(PosterEndpoints.POSTERS).get(theirs.getLongValue("id")));
        // Deleting one's own poster goes through.
        assertEquals("ok", outcome(cb -> PosterApi.deletePoster(RuntimeEnvironment.getApplication(), mine.getIntValue("id"), uid, (PosterApi.PosterCallback) cb)));
    }

    @Test
    public void hotListsPageByTenAndTheServerRefusesBlankText() throws Exception {
        JSONObject me = PartKit.signIn("Maker");
        // Twelve posters, so a page of ten leaves a second page with the rest.
        for (int i = 0; i < 12; i++) {
            PartKit.poster(me.getLongValue("uid"), "P" + i, 100 + i, 0);
        }
        int[] sizes = new int[3];
        for (int page = 1; page <= 2; page++) {
            int p = page;
            PosterApi.getPopularPosters(1, page, new JsonHttpHandler<PopularExhibitPosterSet>() {
                @Override
                public void onOk(PopularExhibitPosterSet set) {
                    // Adds 100 so that an empty page still stores a non-zero value and ends the
                    // wait; the asserts compare against 100 plus the expected size.
                    sizes[p] = set.list.size() + 100;
                }
            });
            await(() -> sizes[p] != 0);
        }
        // Counts every titled poster row in the store, not only the twelve made here. With just
        // these twelve it gives min(10, 12 - 10) = 2, so sizes[2] must be 102.
        int published = server().store().table(PosterEndpoints.POSTERS).find(x -> x.getString("title") != null).size();
        assertEquals(110, sizes[1]);
        assertEquals(100 + Math.min(10, published - 10), sizes[2]);

        // Text made only of spaces counts as empty and is refused.
        assertEquals("文字不能为空", outcome(cb -> PosterApi.uploadImage(RuntimeEnvironment.getApplication(),
                "{\"words\":\"  \",\"size\":20}", (PosterApi.PosterCallback) cb)));
    }
}
