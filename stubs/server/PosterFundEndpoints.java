// Stand-in for the app's backend, which can't be had here: the group funds ("api/fans/raise/fund/*"),
// the group goods of the manager pages ("/api-goods-*") and the welfare hub ("api/fans/welfare/v1").
// Money is in fen. A contribution only creates an unpaid order: the pay stand-in never pays, so
// nothing is counted until an order is paid (status 1).
// Fund states (CommonUtils.getRaiseFundStateText): 0 in review, 1 raising, 2 review failed,
// 3 ended by its deadline, 4 target reached (3 and 4: the raiser may fetch the cash), 5 cash-out
// applied, 6 cash paid out, 7 cash-out failed, 8 cash-out expired, 9 refunded, 10 ended.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PosterFundEndpoints {
    /** Funds {rid, gid, org_uid, title, desc, money_need, money_person, raise_use, is_receive, expire_time_s, raise_pic, raise_pics, status, create_time}. */
    public static final String FUNDS = "raise_funds";
    /** Payee info per user {uid, name, alipay_account, alipay_name, mobile, email, id_pics}. */
    public static final String ORGANIZERS = "raise_organizers";
    /** Contribution orders {id, oid, rid, uid, money, message, status (0 unpaid, 1 paid), pay_time, receive_*}. */
    public static final String ORDERS = "raise_orders";
    /** Bills {record_id, rid, uid, money, title, desc, pics, create_time_s}, id key "record_id". */
    public static final String BILLS = "raise_bills";
    /** Praises {rid, uid}, complaints {rid, uid}, exports {rid, uid, email, rows}, cash-outs {rid, uid, money, alipay_account}. */
    public static final String PRAISES = "raise_praises";
    public static final String COMPLAINTS = "raise_complaints";
    public static final String EXPORTS = "raise_exports";
    public static final String CASHOUTS = "raise_cashouts";
    /** Most a fund may ask, in fen. */
    public static final long RAISE_MOST = 100000000L;
    /** Goods {id, uid, gid, info{...}, detail[...], address{...}, status, sell_num, sell_money (fen), end_time (ms), create_time (s)}. */
    public static final String GOODS = "group_goods";
    /** Welfare nodes {node_type, node_name, sort} and their entries {node_type, title, pic, label, status, gold, dmlink...}. */
    public static final String WELFARE_NODES = "welfare_nodes";
    public static final String WELFARE_ITEMS = "welfare_items";
    /** Entries a welfare node shows before its "more" row. */
    public static final int WELFARE_SHOWN = 4;
    public static final int GOODS_PAGE_SIZE = 10;

    private PosterFundEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/raise/fund/add", req -> saveFund(s, req, false));
        s.route("api/fans/raise/fund/update", req -> saveFund(s, req, true));
        s.route("api/fans/raise/fund/list", req -> fundList(s, req));
        s.route("api/fans/raise/fund/get", req -> fundDetail(s, req));
        s.route("api/fans/raise/fund/info", req -> fundForEdit(s, req));
        s.route("api/fans/raise/fund/end", req -> endFund(s, req));
        s.route("api/fans/raise/fund/delete", req -> deleteFund(s, req));
        s.route("api/fans/raise/fund/user/list", req -> contributors(s, req));
        s.route("api/fans/raise/fund/praise/set", req -> praise(s, req));
        s.route("api/fans/raise/fund/complaint", req -> complain(s, req));
        s.route("api/fans/raise/fund/organizer/get", req -> organizer(s, req));
        s.route("api/fans/raise/fund/alipay/get", req -> payee(s, req));
        s.route("api/fans/raise/fund/cash/confirm", req -> cashConfirm(s, req));
        s.route("api/fans/raise/fund/order/create", req -> createOrder(s, req));
        s.route("api/fans/raise/fund/record/add", req -> addBill(s, req));
        s.route("api/fans/raise/fund/record/delete", req -> deleteBill(s, req));
        s.route("api/fans/raise/fund/export", req -> export(s, req));
        s.route("api-goods-getlist", req -> goodsList(s, req));
        s.route("api-goods-delete", req -> goodsDelete(s, req));
        s.route("api-goods-casemoney", req -> goodsWithdraw(s, req));
        s.route("api-goods-stop", req -> goodsStop(s, req));
        s.route("api-goods-organizer", req -> goodsPayee(s, req));
        s.route("api-goods-create", req -> goodsCreate(s, req));
        s.route("api/fans/welfare/v1", req -> welfare(s));
    }

    private static Reply notSignedIn() {
        return Reply.error(1003, "请先登录");
    }

    // ---------------------------------------------------------------- funds

    /** Adds a paid contribution (what the payment server records once an order is paid). */
    public static JSONObject addPaidOrder(StubServer s, long rid, long uid, long money, String message) {
        JSONObject row = new JSONObject(true);
        row.put("rid", rid);
        row.put("uid", uid);
        row.put("money", money);
        row.put("message", message);
        row.put("status", 1);
        row.put("pay_time", System.currentTimeMillis() + s.store().table(ORDERS).size());
        s.store().table(ORDERS).insert(row);
        row.put("oid", "R" + row.getLongValue("id"));
        return row;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static Reply saveFund(StubServer s, Request req, boolean update) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return notSignedIn();
        }
        JSONObject b = req.json();
        long gid = b.getLongValue("gid");
        if (s.store().table(StartEndpoints.GROUPS).get(gid) == null) {
            return Reply.error(703, "团不存在");
        }
        if (blank(b.getString("title")) || blank(b.getString("desc"))) {
            return Reply.error(2002, "标题和说明不可为空");
        }
        long need = b.getLongValue("money_need");
        long person = b.getLongValue("money_person");
        if (need <= 0 || need > RAISE_MOST || person <= 0 || person >= need) {
            return Reply.error(2003, "金额不正确");
        }
        if (blank(b.getString("name")) || blank(b.getString("alipay_account")) || blank(b.getString("mobile"))) {
            return Reply.error(2004, "请填写收款人信息");
        }
        Store.Table funds = s.store().table(FUNDS);
        JSONObject fund;
        if (update) {
            fund = funds.get(b.getLongValue("rid"));
            if (fund == null) {
                return Reply.error(2005, "应援不存在");
            }
            if (fund.getIntValue("status") > 2) {
                return Reply.error(2007, "应援已结束，不能修改");
            }
            if (fund.getLongValue("org_uid") != uid) {
                return Reply.error(2006, "只有发起人可以修改");
            }
        } else {
            fund = new JSONObject(true);
            fund.put("org_uid", uid);
            fund.put("create_time", System.currentTimeMillis() / 1000);
        }
        for (String k : new String[]{"gid", "title", "desc", "money_need", "money_person", "raise_use", "is_receive",
                "expire_time_s", "raise_pic", "raise_pics"}) {
            fund.put(k, b.get(k));
        }
        // New and changed funds wait for review (0); the stand-in has no reviewer, a test approves (1).
        fund.put("status", 0);
        if (!update) {
            funds.insert("rid", fund);
        }
        JSONObject org = new JSONObject(true);
        org.put("uid", uid);
        for (String k : new String[]{"name", "alipay_account", "alipay_name", "mobile", "email", "id_pics"}) {
            org.put(k, b.get(k));
        }
        s.store().table(ORGANIZERS).put(uid, org);
        JSONObject out = new JSONObject(true);
        out.put("rid", fund.getLongValue("rid"));
        return Reply.ok(out);
    }

    private static List<JSONObject> paidOrders(StubServer s, long rid) {
        List<JSONObject> rows = s.store().table(ORDERS).find(o -> o.getLongValue("rid") == rid && o.getIntValue("status") == 1);
        rows.sort(Comparator.comparingLong((JSONObject o) -> -o.getLongValue("pay_time")));
        return rows;
    }

    private static JSONObject contributor(StubServer s, JSONObject o) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[]{"id", "rid", "uid", "money", "message", "status", "oid", "pay_time", "receive_name",
                "receive_mobile", "receive_info"}) {
            row.put(k, o.get(k));
        }
        JSONObject user = s.store().table(StartEndpoints.USERS).get(o.getLongValue("uid"));
        row.put("user_name", user == null ? null : user.getString("nick"));
        row.put("user_pic", user == null ? null : user.getString("photo_pic"));
        row.put("pay_time_s", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLongValue("pay_time"))));
        return row;
    }

    /** Paid contributions of rid older than last_time (0: from the newest), at most count. */
    private static JSONObject contributorPage(StubServer s, long rid, long lastTime, int count) {
        List<JSONObject> paid = paidOrders(s, rid);
        JSONArray list = new JSONArray();
        int rest = 0;
        long last = 0;
        for (JSONObject o : paid) {
            if (lastTime > 0 && o.getLongValue("pay_time") >= lastTime) {
                continue;
            }
            if (list.size() < count) {
                list.add(contributor(s, o));
                last = o.getLongValue("pay_time");
            } else {
                rest++;
            }
        }
        JSONObject page = new JSONObject(true);
        page.put("rid", rid);
        page.put("total", paid.size());
        page.put("last_time", last);
        page.put("rest_count", rest);
        page.put("response_count", list.size());
        page.put("raise_user_list", list);
        return page;
    }

    /**
     * The fund as RaiseFundInfo reads it, its money and counts from the paid orders. A raising fund
     * that reached its target goes to 4, one past its deadline to 3.
     */
    private static JSONObject fundInfo(StubServer s, JSONObject f) {
        long rid = f.getLongValue("rid");
        List<JSONObject> paid = paidOrders(s, rid);
        long raised = 0;
        Set<Long> users = new HashSet<>();
        for (JSONObject o : paid) {
            raised += o.getLongValue("money");
            users.add(o.getLongValue("uid"));
        }
        long need = Math.max(1, f.getLongValue("money_need"));
        String expire = f.getString("expire_time_s");
        if (f.getIntValue("status") == 1 && raised >= need) {
            f.put("status", 4);
        } else if (f.getIntValue("status") == 1 && expire != null
                && expire.replace(".", "-").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            f.put("status", 3);
        }
        JSONObject row = new JSONObject(true);
        row.putAll(f);
        row.put("money_raised", raised);
        row.put("money_percent", Math.min(100f, raised * 100f / need));
        row.put("user_num", users.size());
        row.put("praise", s.store().table(PRAISES).find(p -> p.getLongValue("rid") == rid).size());
        row.put("current_time", System.currentTimeMillis() / 1000);
        row.put("display_time", f.getString("expire_time_s"));
        JSONObject user = s.store().table(StartEndpoints.USERS).get(f.getLongValue("org_uid"));
        row.put("user_name", user == null ? null : user.getString("nick"));
        row.put("user_pic", user == null ? null : user.getString("photo_pic"));
        JSONObject group = s.store().table(StartEndpoints.GROUPS).get(f.getLongValue("gid"));
        row.put("group_name", group == null ? null : group.getString("group_name"));
        row.put("group_logo", group == null ? null : group.getString("group_logo"));
        return row;
    }

    /** The funds of gid out of review (not 0 in review, 2 refused), newest first, as RaiseFundGroupPostInfo with their first contributors. */
    static List<JSONObject> shownFunds(StubServer s, long gid) {
        List<JSONObject> rows = s.store().table(FUNDS).find(f -> f.getLongValue("gid") == gid && f.getIntValue("status") != 0 && f.getIntValue("status") != 2);
        rows.sort(Comparator.comparingLong((JSONObject f) -> -f.getLongValue("rid")));
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject f : rows) {
            JSONObject info = fundInfo(s, f);
            info.put("raise_users", contributorPage(s, f.getLongValue("rid"), 0, 5));
            out.add(info);
        }
        return out;
    }

    /** The goods of gid out of review (on sale or after: status 1 and up), as GoodsListItem reads them. */
    static List<JSONObject> shownGoods(StubServer s, long gid) {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject g : s.store().table(GOODS).find(g -> g.getLongValue("gid") == gid && g.getIntValue("status") >= 1)) {
            JSONObject info = g.getJSONObject("info");
            JSONArray detail = g.getJSONArray("detail");
            JSONObject user = s.store().table(StartEndpoints.USERS).get(g.getLongValue("uid"));
            JSONObject row = new JSONObject(true);
            row.put("gid", gid);
            row.put("uid", g.getLongValue("uid"));
            row.put("goods_id", g.getLongValue("id"));
            row.put("goods_title", info == null ? null : info.getString("title"));
            row.put("goods_price", detail == null || detail.isEmpty() ? null : detail.getJSONObject(0).getString("price"));
            row.put("goods_end", info == null ? null : info.getString("end_time"));
            row.put("list_img", info == null ? null : info.getString("pic"));
            row.put("goods_sale_quantity", g.getIntValue("sell_num"));
            row.put("goods_status_num", g.getIntValue("status"));
            row.put("goods_status_img", g.getString("status_img"));
            row.put("user_name", user == null ? null : user.getString("nick"));
            row.put("user_pic", user == null ? null : user.getString("photo_pic"));
            row.put("create_time", g.getLongValue("create_time"));
            out.add(row);
        }
        out.sort(Comparator.comparingLong((JSONObject g) -> -g.getLongValue("goods_id")));
        return out;
    }

    /** A group's funds newer first, created before last_time (0: from the newest), at most count. */
    private static Reply fundList(StubServer s, Request req) {
        long gid = req.longParam("gid", 0);
        long lastTime = req.longParam("last_time", 0);
        int count = req.intParam("count", 20);
        boolean users = "1".equals(req.param("users"));
        List<JSONObject> rows = s.store().table(FUNDS).find(f -> f.getLongValue("gid") == gid);
        rows.sort(Comparator.comparingLong((JSONObject f) -> -f.getLongValue("rid")));
        JSONArray raises = new JSONArray();
        int rest = 0;
        long last = 0;
        for (JSONObject f : rows) {
            long key = f.getLongValue("rid");
            if (lastTime > 0 && key >= lastTime) {
                continue;
            }
            if (raises.size() < count) {
                JSONObject info = fundInfo(s, f);
                if (users) {
                    info.put("raise_users", contributorPage(s, key, 0, 5));
                }
                raises.add(info);
                last = key;
            } else {
                rest++;
            }
        }
        long uid = StartEndpoints.signedInUid(s, req);
        boolean member = uid != 0 && s.store().table(StartEndpoints.MEMBERS).first(m -> m.getLongValue("gid") == gid && m.getLongValue("uid") == uid) != null;
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("total", rows.size());
        out.put("last_time", last);
        out.put("rest_count", rest);
        out.put("response_count", raises.size());
        out.put("is_create", member ? 1 : 0);
        out.put("raises", raises);
        return Reply.ok(out);
    }

    private static List<JSONObject> bills(StubServer s, long rid) {
        List<JSONObject> rows = s.store().table(BILLS).find(b -> b.getLongValue("rid") == rid);
        rows.sort(Comparator.comparingLong((JSONObject b) -> -b.getLongValue("record_id")));
        return rows;
    }

    private static Reply fundDetail(StubServer s, Request req) {
        long rid = req.longParam("rid", 0);
        JSONObject f = s.store().table(FUNDS).get(rid);
        if (f == null) {
            return Reply.error(2005, "应援不存在");
        }
        List<JSONObject> paid = paidOrders(s, rid);
        paid.sort(Comparator.comparingLong((JSONObject o) -> -o.getLongValue("money")));
        JSONArray top = new JSONArray();
        for (int i = 0; i < paid.size() && i < 3; i++) {
            top.add(contributor(s, paid.get(i)));
        }
        JSONObject out = new JSONObject(true);
        out.put("raise", fundInfo(s, f));
        out.put("raise_users", contributorPage(s, rid, 0, 5));
        out.put("raise_record_list", bills(s, rid));
        out.put("raise_order_top", top);
        return Reply.ok(out);
    }

    private static Reply fundForEdit(StubServer s, Request req) {
        JSONObject f = s.store().table(FUNDS).get(req.longParam("rid", 0));
        if (f == null) {
            return Reply.error(2005, "应援不存在");
        }
        JSONObject out = new JSONObject(true);
        out.put("raise_most", RAISE_MOST);
        out.put("organizer", s.store().table(ORGANIZERS).get(f.getLongValue("org_uid")));
        out.put("raise", f);
        return Reply.ok(out);
    }

    /** The fund of body "rid" when the signed-in caller raised it; else null (why: in err[0]). */
    private static JSONObject ownFund(StubServer s, Request req, long rid, Reply[] err) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject f = s.store().table(FUNDS).get(rid);
        if (uid == 0) {
            err[0] = notSignedIn();
        } else if (f == null) {
            err[0] = Reply.error(2005, "应援不存在");
        } else if (f.getLongValue("org_uid") != uid) {
            err[0] = Reply.error(2006, "只有发起人可以操作");
        } else {
            return f;
        }
        return null;
    }

    /** The raiser ends a fund whose cash was paid out (6) or refunded (9): ended (10). */
    private static Reply endFund(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject f = ownFund(s, req, req.json().getLongValue("rid"), err);
        if (f == null) {
            return err[0];
        }
        int st = f.getIntValue("status");
        if (st != 6 && st != 9) {
            return Reply.error(2007, "当前不能结束应援");
        }
        f.put("status", 10);
        return Reply.ok();
    }

    /** A fund in review (0) or refused (2), without paid contributions, may be deleted by its raiser. */
    private static Reply deleteFund(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject b = req.json();
        JSONObject f = ownFund(s, req, b.getLongValue("rid"), err);
        if (f == null) {
            return err[0];
        }
        if (f.getLongValue("gid") != b.getLongValue("gid")) {
            return Reply.error(2005, "应援不存在");
        }
        if (f.getIntValue("status") != 0 && f.getIntValue("status") != 2) {
            return Reply.error(2017, "应援已通过审核，不能删除");
        }
        if (!paidOrders(s, f.getLongValue("rid")).isEmpty()) {
            return Reply.error(2008, "已有人贡献，不能删除");
        }
        s.store().table(FUNDS).remove(f.getLongValue("rid"));
        return Reply.ok();
    }

    private static Reply contributors(StubServer s, Request req) {
        long rid = req.longParam("rid", 0);
        if (s.store().table(FUNDS).get(rid) == null) {
            return Reply.error(2005, "应援不存在");
        }
        return Reply.ok(contributorPage(s, rid, req.longParam("last_time", 0), req.intParam("count", 30)));
    }

    /** One praise per user and fund. */
    private static Reply praise(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long rid = req.json().getLongValue("rid");
        if (uid == 0) {
            return notSignedIn();
        }
        if (s.store().table(FUNDS).get(rid) == null) {
            return Reply.error(2005, "应援不存在");
        }
        Store.Table t = s.store().table(PRAISES);
        synchronized (t) {
            if (t.first(p -> p.getLongValue("rid") == rid && p.getLongValue("uid") == uid) != null) {
                return Reply.error(2009, "已经赞过了");
            }
            JSONObject row = new JSONObject(true);
            row.put("rid", rid);
            row.put("uid", uid);
            t.insert(row);
        }
        return Reply.ok();
    }

    private static Reply complain(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long rid = req.json().getLongValue("rid");
        if (uid == 0) {
            return notSignedIn();
        }
        if (s.store().table(FUNDS).get(rid) == null) {
            return Reply.error(2005, "应援不存在");
        }
        JSONObject row = new JSONObject(true);
        row.put("rid", rid);
        row.put("uid", uid);
        s.store().table(COMPLAINTS).insert(row);
        return Reply.ok();
    }

    private static Reply organizer(StubServer s, Request req) {
        JSONObject org = s.store().table(ORGANIZERS).get(req.longParam("uid", 0));
        JSONObject prompt = new JSONObject(true);
        prompt.put("content", "应援活动需如实填写收款人信息，筹款结束后由发起人提现。");
        JSONObject out = new JSONObject(true);
        out.put("status", org == null ? 0 : 1);
        out.put("raise_most", RAISE_MOST);
        out.put("organizer", org);
        out.put("prompt", prompt);
        return Reply.ok(out);
    }

    /** The payee of a fund and the money raised, for its raiser. */
    private static Reply payee(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject f = ownFund(s, req, req.longParam("rid", 0), err);
        if (f == null) {
            return err[0];
        }
        JSONObject org = s.store().table(ORGANIZERS).get(f.getLongValue("org_uid"));
        JSONObject out = new JSONObject(true);
        out.put("rid", f.getLongValue("rid"));
        out.put("money", fundInfo(s, f).getLongValue("money_raised"));
        out.put("name", org == null ? null : org.getString("name"));
        out.put("alipay_account", org == null ? null : org.getString("alipay_account"));
        out.put("alipay_name", org == null ? null : org.getString("alipay_name"));
        return Reply.ok(out);
    }

    /** The raiser confirms the cash-out of an ended fund (3, 4, 7): recorded, the fund goes to 5 (applied). */
    private static Reply cashConfirm(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject f = ownFund(s, req, req.json().getLongValue("rid"), err);
        if (f == null) {
            return err[0];
        }
        int st = fundInfo(s, f).getIntValue("status");
        if (st != 3 && st != 4 && st != 7) {
            return Reply.error(2010, "当前不能提现");
        }
        JSONObject org = s.store().table(ORGANIZERS).get(f.getLongValue("org_uid"));
        JSONObject row = new JSONObject(true);
        row.put("rid", f.getLongValue("rid"));
        row.put("uid", f.getLongValue("org_uid"));
        row.put("money", fundInfo(s, f).getLongValue("money_raised"));
        row.put("alipay_account", org == null ? null : org.getString("alipay_account"));
        s.store().table(CASHOUTS).insert(row);
        f.put("status", 5);
        return Reply.ok();
    }

    /**
     * An unpaid order for a running fund (1; 3/4 for others than the raiser), at least the
     * per-person amount, with a message and, when the fund asks, the address.
     */
    private static Reply createOrder(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return notSignedIn();
        }
        JSONObject b = req.json();
        JSONObject f = s.store().table(FUNDS).get(b.getLongValue("rid"));
        if (f == null) {
            return Reply.error(2005, "应援不存在");
        }
        int st = fundInfo(s, f).getIntValue("status");
        if (!(st == 1 || ((st == 3 || st == 4) && f.getLongValue("org_uid") != uid))) {
            return Reply.error(2007, "应援不在进行中");
        }
        long money = Math.round(b.getDoubleValue("money"));
        if (money < f.getLongValue("money_person")) {
            return Reply.error(2011, "低于最低应援金额");
        }
        if (blank(b.getString("message"))) {
            return Reply.error(2012, "请填写留言");
        }
        if (f.getBooleanValue("is_receive") && (blank(b.getString("receive_name")) || blank(b.getString("receive_info")))) {
            return Reply.error(2013, "请填写收货地址");
        }
        JSONObject row = new JSONObject(true);
        row.put("rid", f.getLongValue("rid"));
        row.put("uid", uid);
        row.put("money", money);
        row.put("message", b.getString("message"));
        row.put("status", 0);
        for (String k : new String[]{"receive_name", "receive_mobile", "receive_info"}) {
            row.put(k, b.getString(k));
        }
        s.store().table(ORDERS).insert(row);
        row.put("oid", "R" + row.getLongValue("id"));
        JSONObject out = new JSONObject(true);
        out.put("orderid", row.getString("oid"));
        return Reply.ok(out);
    }

    private static Reply addBill(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject b = req.json();
        JSONObject f = ownFund(s, req, b.getLongValue("rid"), err);
        if (f == null) {
            return err[0];
        }
        if (f.getIntValue("status") != 6 && f.getIntValue("status") != 10) {
            return Reply.error(2018, "提现后才能公布账单");
        }
        if (blank(b.getString("title")) || b.getDoubleValue("money") <= 0) {
            return Reply.error(2014, "账单标题和金额不可为空");
        }
        JSONObject row = new JSONObject(true);
        row.put("rid", f.getLongValue("rid"));
        row.put("uid", f.getLongValue("org_uid"));
        row.put("money", Math.round(b.getDoubleValue("money")));
        row.put("title", b.getString("title"));
        row.put("desc", b.getString("desc"));
        row.put("pics", b.getJSONArray("pics") == null ? new JSONArray() : b.getJSONArray("pics"));
        row.put("create_time_s", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        s.store().table(BILLS).insert("record_id", row);
        row.put("order", bills(s, f.getLongValue("rid")).size());
        return Reply.ok();
    }

    private static Reply deleteBill(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject b = req.json();
        JSONObject f = ownFund(s, req, b.getLongValue("rid"), err);
        if (f == null) {
            return err[0];
        }
        JSONObject bill = s.store().table(BILLS).get(b.getLongValue("record_id"));
        if (bill == null || bill.getLongValue("rid") != f.getLongValue("rid")) {
            return Reply.error(2015, "账单不存在");
        }
        s.store().table(BILLS).remove(bill.getLongValue("record_id"));
        return Reply.ok();
    }

    /** The raiser has the paid contributions of a fund sent to an e-mail address (kept as sent). */
    private static Reply export(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject b = req.json();
        JSONObject f = ownFund(s, req, b.getLongValue("rid"), err);
        if (f == null) {
            return err[0];
        }
        String email = b.getString("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(2016, "邮箱格式不正确");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject o : paidOrders(s, f.getLongValue("rid"))) {
            rows.add(contributor(s, o));
        }
        JSONObject row = new JSONObject(true);
        row.put("rid", f.getLongValue("rid"));
        row.put("uid", f.getLongValue("org_uid"));
        row.put("email", email);
        row.put("rows", rows);
        s.store().table(EXPORTS).insert(row);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- goods

    private static JSONObject managerItem(JSONObject g) {
        JSONObject row = new JSONObject(true);
        JSONObject info = g.getJSONObject("info");
        row.put("gid", g.getLongValue("gid"));
        row.put("id", g.getLongValue("id"));
        row.put("title", info == null ? null : info.getString("title"));
        row.put("sell_num", g.getIntValue("sell_num"));
        row.put("sell_money", g.getLongValue("sell_money"));
        row.put("end_time", g.getLongValue("end_time"));
        row.put("status", g.getIntValue("status"));
        row.put("status_img", g.getString("status_img"));
        return row;
    }

    /** The form's end date (yyyy-MM-dd, CreateGoodsFragment) in epoch ms as GoodsManagerItem reads it; 0 when unreadable. */
    private static long endMillis(String date) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A group's goods, newest first, page (1-based) of GOODS_PAGE_SIZE. */
    private static Reply goodsList(StubServer s, Request req) {
        long gid = req.longParam("gid", 0);
        int page = Math.max(1, req.intParam("page", 1));
        List<JSONObject> rows = s.store().table(GOODS).find(g -> g.getLongValue("gid") == gid);
        rows.sort(Comparator.comparingLong((JSONObject g) -> -g.getLongValue("id")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * GOODS_PAGE_SIZE; i < rows.size() && list.size() < GOODS_PAGE_SIZE; i++) {
            list.add(managerItem(rows.get(i)));
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return Reply.ok(out);
    }

    private static JSONObject ownGoods(StubServer s, Request req, Reply[] err) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject g = s.store().table(GOODS).get(req.json().getLongValue("id"));
        if (uid == 0) {
            err[0] = notSignedIn();
        } else if (g == null) {
            err[0] = Reply.error(3001, "商品不存在");
        } else if (g.getLongValue("uid") != uid) {
            err[0] = Reply.error(3002, "只有发布者可以操作");
        } else {
            return g;
        }
        return null;
    }

    /** Only goods that failed review (-1) may be deleted. */
    private static Reply goodsDelete(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject g = ownGoods(s, req, err);
        if (g == null) {
            return err[0];
        }
        if (g.getIntValue("status") != -1) {
            return Reply.error(3003, "商品不能删除");
        }
        s.store().table(GOODS).remove(g.getLongValue("id"));
        return Reply.ok();
    }

    /** Withdrawing the income of goods settled for withdrawal (3) that sold something: status 4 (withdrawing). */
    private static Reply goodsWithdraw(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject g = ownGoods(s, req, err);
        if (g == null) {
            return err[0];
        }
        int st = g.getIntValue("status");
        if (st != 3) {
            return Reply.error(3004, "当前不能提现");
        }
        if (g.getLongValue("sell_money") <= 0) {
            return Reply.error(3005, "没有可提现的收入");
        }
        g.put("status", 4);
        return Reply.ok();
    }

    /** Stops selling goods on sale (1): finished (2), ending now. */
    private static Reply goodsStop(StubServer s, Request req) {
        Reply[] err = new Reply[1];
        JSONObject g = ownGoods(s, req, err);
        if (g == null) {
            return err[0];
        }
        if (g.getIntValue("status") != 1) {
            return Reply.error(3006, "商品不在销售中");
        }
        g.put("status", 2);
        g.put("end_time", System.currentTimeMillis());
        JSONObject out = new JSONObject(true);
        out.put("end_time", g.getLongValue("end_time"));
        out.put("status", 2);
        out.put("status_img", g.getString("status_img"));
        return Reply.ok(out);
    }

    /** The payee of goods and their income (fen, as a string). */
    private static Reply goodsPayee(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject g = s.store().table(GOODS).get(req.longParam("id", 0));
        if (uid == 0) {
            return notSignedIn();
        }
        if (g == null || g.getLongValue("uid") != uid) {
            return Reply.error(3001, "商品不存在");
        }
        JSONObject address = g.getJSONObject("address");
        JSONObject out = new JSONObject(true);
        out.put("alipay_account", address == null ? null : address.getString("alipay_account"));
        out.put("alipay_name", address == null ? null : address.getString("alipay_name"));
        out.put("case_money", String.valueOf(g.getLongValue("sell_money")));
        return Reply.ok(out);
    }

    /**
     * Body {id (0: new), uid, gid, info, detail, address} (the last three JSON strings): stored for
     * review (status 0); the goods page is web_url + act-groupgoods?id=.
     */
    private static Reply goodsCreate(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return notSignedIn();
        }
        JSONObject b = req.json();
        long gid = b.getLongValue("gid");
        if (s.store().table(StartEndpoints.GROUPS).get(gid) == null) {
            return Reply.error(703, "团不存在");
        }
        JSONObject info = JSON.parseObject(b.getString("info"));
        JSONArray detail = JSON.parseArray(b.getString("detail"));
        JSONObject address = JSON.parseObject(b.getString("address"));
        if (info == null || blank(info.getString("title"))) {
            return Reply.error(3007, "商品名称不可为空");
        }
        if (detail == null || detail.isEmpty()) {
            return Reply.error(3008, "请添加商品规格");
        }
        if (address == null || blank(address.getString("alipay_account"))) {
            return Reply.error(3009, "请填写收款人信息");
        }
        Store.Table goods = s.store().table(GOODS);
        JSONObject g;
        long id = b.getLongValue("id");
        if (id > 0) {
            g = goods.get(id);
            if (g == null || g.getLongValue("uid") != uid) {
                return Reply.error(3001, "商品不存在");
            }
        } else {
            g = new JSONObject(true);
            g.put("uid", uid);
            g.put("create_time", System.currentTimeMillis() / 1000);
            g.put("sell_num", 0);
            g.put("sell_money", 0);
            goods.insert(g);
        }
        g.put("gid", gid);
        g.put("info", info);
        g.put("detail", detail);
        g.put("address", address);
        g.put("end_time", endMillis(info.getString("end_time")));
        g.put("status", 0);
        JSONObject out = new JSONObject(true);
        out.put("id", g.getLongValue("id"));
        out.put("url", s.getBaseUrl() + "act-groupgoods?id=" + g.getLongValue("id"));
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- welfare

    /** The hub: each node by its sort with its first WELFARE_SHOWN entries, has_more when there are more. */
    private static Reply welfare(StubServer s) {
        List<JSONObject> nodes = s.store().table(WELFARE_NODES).all();
        nodes.sort(Comparator.comparingInt(n -> n.getIntValue("sort")));
        JSONArray pages = new JSONArray();
        for (JSONObject n : nodes) {
            String type = n.getString("node_type");
            List<JSONObject> items = s.store().table(WELFARE_ITEMS).find(i -> type.equals(i.getString("node_type")));
            JSONArray shown = new JSONArray();
            for (int i = 0; i < items.size() && i < WELFARE_SHOWN; i++) {
                shown.add(items.get(i));
            }
            JSONObject page = new JSONObject(true);
            page.put("node_type", type);
            page.put("node_name", n.getString("node_name"));
            page.put("has_more", items.size() > WELFARE_SHOWN ? 1 : 0);
            page.put("node_page", shown);
            pages.add(page);
        }
        JSONObject out = new JSONObject(true);
        out.put("node_page", pages);
        return Reply.ok(out);
    }
}
