/*
 * Checks the error codes the server gives for fund and goods requests made through RaiseFundApi
 * and GoodsApi, without any screen. Code is a JsonHttpHandler that records 0 on success or else
 * the server's error code. outcome runs a call with a fresh handler and waits for that record, so
 * each rule becomes one assertEquals on a code. Funds and goods rows are seeded with chosen owners
 * and statuses. Many calls differ from a passing one in a single input, which ties each code to
 * that input.
 */
package com.garvolio.oops.raisefund;

import static com.garvolio.infrastructure.TestEnv.await;
import static com.garvolio.infrastructure.TestEnv.server;
import static org.junit.Assert.*;

import com.alibaba.fastjson.*;
import com.garvolio.infrastructure.errors.*;
import com.garvolio.oops.common.pojo.*;
import com.garvolio.oops.goods.*;
import com.garvolio.oops.goods.model.*;
import com.garvolio.oops.poster.*;
import com.garvolio.oops.raisefund.pojo.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.function.*;
import server.*;

/** The rules the fund and goods jobs rest on, as the server stand-in keeps them (app API calls). */
@RunWith(RobolectricTestRunner.class)
public class FundRulesTest {

    /** Records the dm_error a call ends with (0 for OK). */
    abstract static class Code<T> extends JsonHttpHandler<T> {
        /**
         * -1 means no answer yet; outcome waits for it to change, so only these two callbacks end
         * the wait.
         */
        int code = -1;

        @Override
        public void onOk(T t) {
            code = 0;
        }

        @Override
        public void onFailedByServerResponse(int errorCode, String errorMsg, T resp) {
            code = errorCode;
        }
    }

    /**
     * Each concrete subclass binds T to the response type of the calls it is passed to.
     */
    static final class RespCode extends Code<Resp> {
    }

    static final class OrderCode extends Code<FundOrderCreate> {
    }

    static final class StopCode extends Code<GoodsSellStopResponse> {
    }

    /**
     * Runs the call with the handler, then blocks until the handler holds a result code.
     */
    private static <H extends Code<?>> int outcome(H handler, Consumer<H> call) throws Exception {
        call.accept(handler);
        await(() -> handler.code != -1);
        return handler.code;
    }

    @Test
    public void ordersNeedTheMinimumAndARunningFundAndCountOnlyWhenPaid() throws Exception {
        JSONObject me = PartKit.signIn("Fan");
        long gid = PartKit.groupOf(me, "Stars");
        JSONObject raiser = StartEndpoints.addUser(server(), "13200000001", "pw", "Raiser");
        int rid = (int) PartKit.fund(gid, raiser.getLongValue("uid"), "Running", 100000, 1000, 1);
        int ended = (int) PartKit.fund(gid, me.getLongValue("uid"), "Mine, ended", 100000, 1000, 3);

        // Only the amount differs from the passing call below: 999 instead of 1000.
        assertEquals(2011, outcome(new OrderCode(), h -> RaiseFundApi.createFundOrder(rid, 999f, "hi", h)));
        // A message of one space, against the passing "hi".
        assertEquals(2012, outcome(new OrderCode(), h -> RaiseFundApi.createFundOrder(rid, 1000f, " ", h)));
        // The same valid order, sent to the fund seeded at status 3, gets 2007.
        assertEquals(2007, outcome(new OrderCode(), h -> RaiseFundApi.createFundOrder(ended, 1000f, "hi", h)));
        assertEquals(0, outcome(new OrderCode(), h -> RaiseFundApi.createFundOrder(rid, 1000f, "hi", h)));

        RaiseFundDetailAcquire[] detail = new RaiseFundDetailAcquire[1];
        RaiseFundApi.getRaiseFundDetail(rid, new JsonHttpHandler<RaiseFundDetailAcquire>() {
            @Override
            public void onOk(RaiseFundDetailAcquire d) {
                detail[0] = d;
            }
        });
        await(() -> detail[0] != null);
        // The order accepted above is still unpaid, so the fund shows no money and no
        // contributors.
        assertEquals(0f, detail[0].raise.raisedMoney, 0f);
        assertEquals(0, detail[0].raise.userNum);
        // A paid order of 100000, the same figure the fund was seeded with, so the next detail
        // read sees status 4.
        PosterFundEndpoints.addPaidOrder(server(), rid, me.getLongValue("uid"), 100000, "all of it");
        detail[0] = null;
        RaiseFundApi.getRaiseFundDetail(rid, new JsonHttpHandler<RaiseFundDetailAcquire>() {
            @Override
            public void onOk(RaiseFundDetailAcquire d) {
                detail[0] = d;
            }
        });
        await(() -> detail[0] != null);
        // the target reached: the fund stops raising, its raiser may fetch the cash
        assertEquals(4, detail[0].raise.status);
    }

    @Test
    public void onlyTheRaiserActsAndEachActionHasItsState() throws Exception {
        JSONObject me = PartKit.signIn("Raiser");
        long gid = PartKit.groupOf(me, "Stars");
        JSONObject other = StartEndpoints.addUser(server(), "13200000002", "pw", "Other");
        int approved = (int) PartKit.fund(gid, me.getLongValue("uid"), "Approved", 100000, 1000, 1);
        int theirs = (int) PartKit.fund(gid, other.getLongValue("uid"), "Theirs", 100000, 1000, 6);

        // Each call on the same status 1 fund of the signed-in raiser gets its own code, so the
        // codes tell the actions apart.
        assertEquals(2017, outcome(new RespCode(), h -> RaiseFundApi.deleteRaiseFund(approved, (int) gid, h)));
        assertEquals(2007, outcome(new RespCode(), h -> RaiseFundApi.endRaiseFund(approved, h)));
        assertEquals(2010, outcome(new RespCode(), h -> RaiseFundApi.confirmCashReceipt(approved, h)));
        assertEquals(2018, outcome(new RespCode(), h -> RaiseFundApi.addRecord(approved, 100f, "Print", "d", java.util.Collections.emptyList(), h)));
        // The other user's status 6 fund gets 2006 for the end request, while the raiser's own
        // fund got 2007 from the same call.
        assertEquals(2006, outcome(new RespCode(), h -> RaiseFundApi.endRaiseFund(theirs, h)));
        // An export address of not-mail gets 2016.
        assertEquals(2016, outcome(new RespCode(), h -> RaiseFundApi.exportRecords(approved, "not-mail", h)));
        // The fund row survives the refused delete.
        assertNotNull(server().store().table(PosterFundEndpoints.FUNDS).get(approved));
    }

    @Test
    public void goodsActionsFollowTheirStatus() throws Exception {
        JSONObject me = PartKit.signIn("Seller");
        long gid = PartKit.groupOf(me, "Stars");
        // An ordered fastjson object for the goods row: the seller's item, on sale at status 1
        // with sell_money 500. insert returns the row with its new id.
        JSONObject onSale = new JSONObject(true);
        onSale.put("uid", me.getLongValue("uid"));
        onSale.put("gid", gid);
        onSale.put("status", 1);
        onSale.put("sell_money", 500);
        int id = (int) server().store().table(PosterFundEndpoints.GOODS).insert(onSale).getLongValue("id");

        // While the item is on sale, withdrawing and deleting are both refused.
        assertEquals(3004, outcome(new RespCode(), h -> GoodsApi.withdrawMoney(id, h)));
        assertEquals(3003, outcome(new RespCode(), h -> GoodsApi.deleteGoods(id, h)));
        // Stopping the sale goes through, and the test then expects status 2 on the inserted row.
        assertEquals(0, outcome(new StopCode(), h -> GoodsApi.stopSell(id, h)));
        assertEquals(2, onSale.getIntValue("status"));
        // Stopping again, now at status 2, is refused with 3006.
        assertEquals(3006, outcome(new StopCode(), h -> GoodsApi.stopSell(id, h)));
    }
}
