/* Stand-in for the app's backend, which can't be had (see BackendServer): OrderActions. */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in: the actions of orders, payment, group buys and reviews, and the pages of the
 * two payment services (Alipay's notice and look-up, WeChat's unified order).
 *
 * Table "order", one row an order (addorder's model as sent, or made by addTeamOrder): Title,
 * OrderType ("1" a line, "2" a group buy, "3" a coupon), ProductId (the line's or the coupon's Id),
 * UserId (the buyer, who pays), ParentId (the guide or coupon owner, who is paid), Num, Pay_money
 * (as sent: the unit price for "1" and "2", the whole sum for "3"), Price, Take_Name, ItineraryId,
 * Post_Time (travel date), AddTime; plus Id, Order_no, Total (what the buyer pays: Pay_money x Num
 * for "1" and "2", Pay_money for "3"), State, PayTime/PayType (once paid), ReMoney/Reason (refund
 * asked), and for group buys TeamId and IsLeader ("1"/"0").
 * State: 9 booked, waiting for the guide; 0 to pay (accepted; coupon and group orders start here);
 * 10 declined; 4 cancelled (by the buyer or expired); 1 paid; 6 trip done; 8 refund asked; 11
 * refund agreed (a group buy's refund goes here at once: no guide answers it); 5 refund refused;
 * 16 refunded.
 * Table "team", one row a group: ProductId, LeaderId, TeamCode, StartTime, EndTime (2 days on),
 * LowNumber, UppNumber, TeamMoney, Price (from the group-buy line, whose LowNumber, UppNumber and
 * TeamMoney the back office sets); it has succeeded once UppNumber members paid, or LowNumber by
 * EndTime, and failed if fewer by then.
 * Table "comment": addcomment's model as sent plus Id, AddTime. Table "mycoupon": a bought coupon
 * (CouponId, UserId, GuideId, Num, AddTime). Table "alipay": Alipay's notices (out_trade_no,
 * trade_status, total_fee). Table "wxpay": unified orders (out_trade_no, total_fee, prepay_id).
 */
final class OrderActions {

    private static final Pattern XML_FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>");

    private OrderActions() {
    }

    static void register(BackendServer s) {
        s.action("addorder", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            String type = BackendServer.str(m.get("OrderType"));
            if (BackendServer.blank(m.get("UserId"))) return BackendServer.fail("请先登录");
            if (!"1".equals(type) && !"3".equals(type)) return BackendServer.fail("订单类型不正确");
            if (!String.valueOf(m.get("Num")).matches("[1-9]\\d*")) return BackendServer.fail("购买数量不正确");
            m.remove("Id");
            m.put("AddTime", BackendServer.now());
            m.put("State", "1".equals(type) ? "9" : "0");
            m.put("Total", "1".equals(type) ? mul(m.get("Pay_money"), m.get("Num")) : m.get("Pay_money"));
            return BackendServer.ok(newOrder(s, m), null);
        });
        s.action("getMyOrder", (p, f) -> {
            Map<String, Object> order = BackendServer.find(s.table("order"), "Id", p.get("orderid"));
            return order == null ? BackendServer.fail("订单不存在") : BackendServer.ok(detail(s, order, null), null);
        });
        s.action("getMyOrders", (p, f) -> {
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = s.table("order");
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> o = rows.get(i);
                boolean buyer = String.valueOf(o.get("UserId")).equals(p.get("userid"));
                boolean guide = String.valueOf(o.get("ParentId")).equals(p.get("userid"));
                if (!"2".equals(o.get("OrderType")) && (buyer || guide)) mine.add(detail(s, o, p.get("userid")));
            }
            return BackendServer.ok(BackendServer.page(mine, p), null);
        });
        s.action("setorder", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            Map<String, Object> order = BackendServer.find(s.table("order"), "Id", BackendServer.str(m.get("Id")));
            String state = BackendServer.str(m.get("State"));
            if (order == null) return BackendServer.fail("订单不存在");
            if (!from(state).contains(String.valueOf(order.get("State")))) return BackendServer.fail("订单状态不能更改");
            order.put("State", state);
            if ("1".equals(state)) sold(s, order);
            return BackendServer.ok("success", null);
        });
        s.action("finishorder", (p, f) -> {
            Map<String, Object> order = BackendServer.find(s.table("order"), "Id", p.get("orderid"));
            if (order == null || !"1".equals(order.get("State"))) return BackendServer.fail("订单状态不能更改");
            order.put("State", "6");
            return BackendServer.ok("success", null);
        });
        s.action("refundOrder", (p, f) -> {
            Map<String, Object> order = BackendServer.find(s.table("order"), "Id", p.get("orderid"));
            if (order == null || !String.valueOf(order.get("UserId")).equals(p.get("userid"))) return BackendServer.fail("订单不存在");
            if (!"1".equals(order.get("State"))) return BackendServer.fail("该订单不能退款");
            order.put("State", "2".equals(p.get("type")) ? "11" : "8");
            order.put("ReMoney", p.get("remoney"));
            order.put("Reason", p.get("reason"));
            return BackendServer.ok("success", null);
        });
        s.action("addTeamOrder", (p, f) -> {
            Map<String, Object> line = BackendServer.find(s.table("line"), "Id", p.get("pid"));
            if (BackendServer.blank(p.get("userid"))) return BackendServer.fail("请先登录");
            if (line == null || !"1".equals(line.get("isTeam")) || BackendServer.blank(line.get("TeamMoney"))) return BackendServer.fail("该线路不能组团");
            Map<String, Object> team = new LinkedHashMap<String, Object>();
            team.put("ProductId", line.get("Id"));
            team.put("LeaderId", p.get("userid"));
            team.put("StartTime", BackendServer.now());
            team.put("EndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2 * 86400000L)));
            for (String k : new String[]{"LowNumber", "UppNumber", "TeamMoney", "Price"}) team.put(k, line.get(k));
            s.insert("team", team).put("TeamCode", BackendServer.md5(team.get("Id") + BackendServer.now()).substring(0, 10));
            return BackendServer.ok(newOrder(s, member(team, line, p.get("userid"), p.get("date"), "1")), null);
        });
        s.action("getTeamDetail", (p, f) -> {
            Map<String, Object> order = BackendServer.find(s.table("order"), "Id", p.get("orderid"));
            Map<String, Object> team = order == null ? null : BackendServer.find(s.table("team"), "Id", BackendServer.str(order.get("TeamId")));
            if (team == null) return BackendServer.fail("团购订单不存在");
            Map<String, Object> o = new LinkedHashMap<String, Object>(order);
            for (String k : new String[]{"StartTime", "EndTime", "TeamCode"}) o.put(k, team.get(k));
            Map<String, Object> setting = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"ProductId", "TeamMoney", "LowNumber", "UppNumber", "Price"}) setting.put(k, team.get(k));
            List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : paid(s, team)) {
                Map<String, Object> user = BackendServer.find(s.table("user"), "Id", BackendServer.str(m.get("UserId")));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("MemberId", m.get("UserId"));
                row.put("isLeader", m.get("IsLeader"));
                row.put("UserName", user == null ? "" : user.get("UserName"));
                row.put("Photo", user == null || user.get("Photo") == null ? "" : user.get("Photo"));
                row.put("AddTime", m.get("PayTime"));
                members.add(row);
            }
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("GuiderPhone", phone(s, order.get("ParentId")));
            value.put("Order", o);
            value.put("Setting", setting);
            value.put("MemberList", members);
            value.put("SystemDate", BackendServer.now());
            return BackendServer.ok(value, null);
        });
        s.action("getMyTeam", (p, f) -> {
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = s.table("order");
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> o = rows.get(i);
                if (!"2".equals(o.get("OrderType")) || !String.valueOf(o.get("UserId")).equals(p.get("userid"))) continue;
                Map<String, Object> team = BackendServer.find(s.table("team"), "Id", BackendServer.str(o.get("TeamId")));
                Map<String, Object> line = BackendServer.find(s.table("line"), "Id", BackendServer.str(o.get("ProductId")));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("TeamOrderId", o.get("Id"));
                row.put("OrderId", o.get("Id"));
                row.put("IsLeader", o.get("IsLeader"));
                row.put("Status", o.get("PayTime") == null ? "0" : "1");
                row.put("SuccessType", success(s, team));
                row.put("OrderStatus", o.get("State"));
                row.put("isReview", reviewed(s, o));
                row.put("product", line == null ? new LinkedHashMap<String, Object>() : LineActions.product(s, line));
                mine.add(row);
            }
            return BackendServer.ok(BackendServer.page(mine, p), null);
        });
        s.action("setTeamOrder", (p, f) -> {
            Map<String, Object> order = BackendServer.find(s.table("order"), "Order_no", p.get("orderno"));
            if (order == null || !"2".equals(order.get("OrderType"))) return BackendServer.fail("订单不存在");
            if (!"0".equals(order.get("State"))) return BackendServer.fail("订单状态不能更改");
            order.put("State", "1");
            sold(s, order);
            order.put("PayType", p.get("type"));
            order.put("PayNum", p.get("paynum"));
            return BackendServer.ok("success", null);
        });
        s.action("addMyCoupon", (p, f) -> {
            if (BackendServer.blank(p.get("userid")) || BackendServer.blank(p.get("couid"))) return BackendServer.fail("参数错误");
            if (!String.valueOf(p.get("num")).matches("[1-9]\\d*")) return BackendServer.fail("购买数量不正确");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("CouponId", p.get("couid"));
            row.put("UserId", p.get("userid"));
            row.put("GuideId", p.get("gid"));
            row.put("Num", p.get("num"));
            row.put("AddTime", BackendServer.now());
            return BackendServer.ok(s.insert("mycoupon", row).get("Id"), null);
        });
        s.action("addcomment", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            if (BackendServer.blank(m.get("ProductID")) || BackendServer.blank(m.get("Content"))) return BackendServer.fail("评论内容不能为空");
            if (BackendServer.blank(m.get("UserId")) || "0".equals(m.get("UserId"))) return BackendServer.fail("请先登录");
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", BackendServer.str(m.get("UserId")));
            if (BackendServer.blank(m.get("UserName")) && user != null) m.put("UserName", user.get("UserName"));
            m.remove("Id");
            m.put("AddTime", BackendServer.now());
            s.insert("comment", m);
            Map<String, Object> line = BackendServer.find(s.table("line"), "Id", BackendServer.str(m.get("ProductID")));
            if (line != null && line.get("ReviewNum") instanceof Number) line.put("ReviewNum", ((Number) line.get("ReviewNum")).longValue() + 1);
            return BackendServer.ok("success", null);
        });

        // Alipay's notice of a payment (the Alipay SDK stand-in sends it to notify_url once paid).
        s.page("/paynotify", (p, path) -> {
            Map<String, String> form = new LinkedHashMap<String, String>();
            for (String pair : String.valueOf(p.get("body")).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) form.put(java.net.URLDecoder.decode(pair.substring(0, i), "UTF-8"), java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            if (BackendServer.find(s.table("order"), "Order_no", form.get("out_trade_no")) == null) return new String[]{"text/plain", "fail"};
            Map<String, Object> trade = BackendServer.find(s.table("alipay"), "out_trade_no", form.get("out_trade_no"));
            if (trade == null) trade = s.insert("alipay", new LinkedHashMap<String, Object>(form));
            trade.putAll(form);
            return new String[]{"text/plain", "success"};
        });
        // Alipay.toLook: GET pay_look_url + order number; answers the trade's status.
        s.page("/paylook/", (p, path) -> {
            String no = path.substring(path.lastIndexOf('/') + 1);
            Map<String, Object> trade = BackendServer.find(s.table("alipay"), "out_trade_no", no);
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("out_trade_no", no);
            value.put("trade_status", trade == null ? "WAIT_BUYER_PAY" : trade.get("trade_status"));
            Map<String, Object> reply = BackendServer.find(s.table("order"), "Order_no", no) == null
                    ? BackendServer.fail("交易不存在") : BackendServer.ok(value, null);
            return new String[]{"application/json; charset=utf-8", BackendServer.GSON.toJson(reply)};
        });
        // WeChat's unified order: an XML request, an XML answer with the prepay_id.
        s.page("/pay/unifiedorder", (p, path) -> {
            Map<String, String> req = new LinkedHashMap<String, String>();
            Matcher m = XML_FIELD.matcher(String.valueOf(p.get("body")));
            while (m.find()) req.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            // Real WeChat Pay checks the request's sign and its required fields, and answers
            // return_code FAIL when one is wrong. This stub checks neither: it always answers
            // return_code SUCCESS. It fails only through result_code FAIL, and only when
            // out_trade_no is missing from its own order table or total_fee is not a positive
            // whole number.
            StringBuilder xml = new StringBuilder("<xml><return_code>SUCCESS</return_code>");
            if (BackendServer.find(s.table("order"), "Order_no", req.get("out_trade_no")) == null || !String.valueOf(req.get("total_fee")).matches("[1-9]\\d*")) {
                xml.append("<return_msg>ORDERNOTEXIST</return_msg><result_code>FAIL</result_code>");
            } else {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("out_trade_no", req.get("out_trade_no"));
                row.put("total_fee", req.get("total_fee"));
                row.put("prepay_id", "wx" + BackendServer.md5(req.get("out_trade_no") + BackendServer.now()));
                s.insert("wxpay", row);
                // WeChat Pay's answer also carries nonce_str and a sign, and its trade_type
                // follows the request. This stub adds neither nonce_str nor sign, fixes trade_type
                // at APP whatever was asked, and copies appid and mch_id from the request
                // unchecked.
                xml.append("<return_msg>OK</return_msg><appid>").append(req.get("appid")).append("</appid><mch_id>").append(req.get("mch_id"))
                        .append("</mch_id><result_code>SUCCESS</result_code><prepay_id>").append(row.get("prepay_id"))
                        .append("</prepay_id><trade_type>APP</trade_type>");
            }
            return new String[]{"text/xml; charset=utf-8", xml.append("</xml>").toString()};
        });
    }

    /** The states an order may be set to State from. */
    private static List<String> from(String state) {
        switch (String.valueOf(state)) {
            case "0": case "10": return Arrays.asList("9");
            case "4": return Arrays.asList("9", "0");
            case "1": return Arrays.asList("0");
            case "6": return Arrays.asList("1");
            case "5": case "11": return Arrays.asList("8");
            default: return new ArrayList<String>();
        }
    }

    /** An order is paid: its PayTime, and its line's BuyNum goes up by Num, or its coupon's ResNumber down by Num. */
    private static void sold(BackendServer s, Map<String, Object> order) {
        order.put("PayTime", BackendServer.now());
        boolean coupon = "3".equals(order.get("OrderType"));
        String count = coupon ? "ResNumber" : "BuyNum";
        Map<String, Object> row = BackendServer.find(s.table(coupon ? "coupon" : "line"), "Id", BackendServer.str(order.get("ProductId")));
        int num = DetailActions.number(order.get("Num"));
        if (row != null) row.put(count, DetailActions.number(row.get(count)) + (coupon ? -num : num));
    }

    /** Adds an order with its Id and Order_no; answers {Id, State, OrderType}. */
    private static Map<String, Object> newOrder(BackendServer s, Map<String, Object> m) {
        s.insert("order", m);
        m.put("Order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + m.get("Id"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"Id", "State", "OrderType"}) out.put(k, m.get(k));
        return out;
    }

    /** A member's order of a group buy. */
    private static Map<String, Object> member(Map<String, Object> team, Map<String, Object> line, String userId, String date, String leader) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Title", line.get("Title"));
        m.put("OrderType", "2");
        m.put("ProductId", line.get("Id"));
        m.put("UserId", userId);
        m.put("ParentId", line.get("UserId"));
        m.put("Num", "1");
        m.put("Pay_money", team.get("TeamMoney"));
        m.put("Price", team.get("TeamMoney"));
        m.put("Total", team.get("TeamMoney"));
        m.put("ItineraryId", line.get("ItineraryId"));
        m.put("Post_Time", date);
        m.put("AddTime", BackendServer.now());
        m.put("State", "0");
        m.put("TeamId", team.get("Id"));
        m.put("IsLeader", leader);
        return m;
    }

    /** An order as getMyOrder answers it; with the viewer (getMyOrders) it carries isGuide and the buyer. */
    private static Map<String, Object> detail(BackendServer s, Map<String, Object> order, String viewer) {
        Map<String, Object> o = new LinkedHashMap<String, Object>(order);
        Map<String, Object> guide = BackendServer.find(s.table("user"), "Id", BackendServer.str(order.get("ParentId")));
        Map<String, Object> buyer = BackendServer.find(s.table("user"), "Id", BackendServer.str(order.get("UserId")));
        o.put("isGuide", viewer != null && viewer.equals(String.valueOf(order.get("ParentId"))) ? "1" : "0");
        o.put("GuideName", guide == null ? "" : guide.get("UserName"));
        o.put("GuidePhone", guide == null ? "" : guide.get("Phone"));
        o.put("UserName", buyer == null ? "" : buyer.get("UserName"));
        o.put("UserPhone", buyer == null ? "" : buyer.get("Phone"));
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        value.put("SystemDate", BackendServer.now());
        value.put("isReview", reviewed(s, order));
        value.put("order", o);
        String pid = BackendServer.str(order.get("ProductId"));
        if ("3".equals(order.get("OrderType"))) {
            Map<String, Object> coupon = BackendServer.find(s.table("coupon"), "Id", pid);
            value.put("coupon", coupon == null ? new LinkedHashMap<String, Object>() : coupon);
        } else {
            Map<String, Object> line = BackendServer.find(s.table("line"), "Id", pid);
            value.put("product", line == null ? new LinkedHashMap<String, Object>() : LineActions.product(s, line));
        }
        return value;
    }

    /** "1" when the buyer has reviewed the product. */
    private static String reviewed(BackendServer s, Map<String, Object> order) {
        for (Map<String, Object> c : s.table("comment")) {
            if (String.valueOf(c.get("ProductID")).equals(String.valueOf(order.get("ProductId")))
                    && String.valueOf(c.get("UserId")).equals(String.valueOf(order.get("UserId")))) return "1";
        }
        return "0";
    }

    /** The members of a group who paid, the leader first. */
    private static List<Map<String, Object>> paid(BackendServer s, Map<String, Object> team) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : s.table("order")) {
            if (String.valueOf(team.get("Id")).equals(String.valueOf(o.get("TeamId"))) && o.get("PayTime") != null) {
                out.add("1".equals(o.get("IsLeader")) ? 0 : out.size(), o);
            }
        }
        return out;
    }

    /** 1 succeeded, -1 failed, 0 still open. */
    private static int success(BackendServer s, Map<String, Object> team) {
        if (team == null) return 0;
        int n = paid(s, team).size();
        if (n >= toInt(team.get("UppNumber"))) return 1;
        if (BackendServer.now().compareTo(String.valueOf(team.get("EndTime"))) < 0) return 0;
        return n >= toInt(team.get("LowNumber")) ? 1 : -1;
    }

    private static String phone(BackendServer s, Object userId) {
        Map<String, Object> user = BackendServer.find(s.table("user"), "Id", BackendServer.str(userId));
        return user == null || user.get("Phone") == null ? "" : String.valueOf(user.get("Phone"));
    }

    private static int toInt(Object o) {
        try {
            return (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private static String mul(Object a, Object b) {
        try {
            return new java.math.BigDecimal(String.valueOf(a)).multiply(new java.math.BigDecimal(String.valueOf(b))).toPlainString();
        } catch (NumberFormatException e) {
            return String.valueOf(a);
        }
    }
}
