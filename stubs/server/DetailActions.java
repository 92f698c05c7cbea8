/* Stand-in for the app's backend, which can't be had (see BackendServer): DetailActions. */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Backend stand-in: the actions of line detail pages, collections and coupons, and the detail pages.
 *
 * Table "collect": {UserId, RelId, Type ("0" a line, "1" a person), AddTime}.
 * Table "coupon" (issued by the back office, i.e. a test, through the action addCoupon or
 * server.insert): {StoreName, UserId (the guide who offers it), Price, ResNumber (left in stock),
 * Frequency (uses per coupon), DeadLine ("yyyy-MM-dd HH:mm:ss"), Imgurl, CityName, Content (HTML)}.
 * Table "mycoupon", a user's coupons: {UserId, CouponId, MyCouponCode, UsedFrequency, AddTime};
 * recCoupon adds one; a paid buy adds them too (addMyCoupon in OrderActions: GuideId, Num), and
 * such a row gets its MyCouponCode when it is first listed.
 * A person's PhotoList and TagTitleList are read from "photo" and "usertag" (see UserActions).
 * Pages: detail_url "_PID_SENDID.html" (a line; each serving is a view, counted in its Click),
 * banner_url PID (a "banner" row: Title, Imgurl, Content), my_car_url PID (a coupon); a guide's
 * name on them calls the app's bridge client.getGuideId(UserId).
 */
final class DetailActions {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** Order states (see OrderActions) of a line that was paid and not refunded. */
    private static final List<String> BOUGHT = Arrays.asList("1", "6", "8", "5");

    private DetailActions() {
    }

    @SuppressWarnings("unchecked")
    static void register(BackendServer s) {
        s.action("getisCollect", (p, f) -> collect(s, p) == null ? BackendServer.fail("no Collect") : BackendServer.ok("is Collect", null));
        s.action("addCollect", (p, f) -> {
            if (BackendServer.find(s.table("user"), "Id", p.get("userid")) == null) return BackendServer.fail("请先登录");
            if (target(s, p.get("type"), p.get("relid")) == null) return BackendServer.fail("收藏对象不存在");
            if (collect(s, p) == null) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("UserId", p.get("userid"));
                row.put("RelId", p.get("relid"));
                row.put("Type", "1".equals(p.get("type")) ? "1" : "0");
                row.put("AddTime", BackendServer.now());
                s.insert("collect", row);
                count(s, p, 1);
            }
            return BackendServer.ok("success", null);
        });
        s.action("delCollect2", (p, f) -> {
            Map<String, Object> row = collect(s, p);
            if (row == null) return BackendServer.fail("收藏不存在");
            s.table("collect").remove(row);
            count(s, p, -1);
            return BackendServer.ok("success", null);
        });
        s.action("getCollects", (p, f) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = s.table("collect");
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> c = rows.get(i);
                if (!String.valueOf(c.get("UserId")).equals(p.get("userid"))) continue;
                boolean person = "1".equals(c.get("Type"));
                Map<String, Object> target = target(s, (String) c.get("Type"), BackendServer.str(c.get("RelId")));
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("type", person ? "2" : "1");
                item.put("product", person || target == null ? "" : LineActions.product(s, target));
                item.put("member", !person || target == null ? "" : member(s, target));
                out.add(item);
            }
            return BackendServer.ok(BackendServer.page(out, p), null);
        });
        s.action("getisbuy", (p, f) -> {
            for (Map<String, Object> o : s.table("order")) {
                if (String.valueOf(o.get("UserId")).equals(p.get("userid")) && String.valueOf(o.get("ProductId")).equals(p.get("pid"))
                        && BOUGHT.contains(BackendServer.str(o.get("State")))) {
                    return BackendServer.ok("success", null);
                }
            }
            return BackendServer.fail("未购买");
        });
        s.action("addCoupon", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            m.remove("Id");
            return BackendServer.ok(s.insert("coupon", m).get("Id"), null);
        });
        s.action("getCouponData", (p, f) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = s.table("coupon");
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> c = coupon(s, rows.get(i));
                c.put("isCou", mine(s, p.get("userid"), BackendServer.str(c.get("Id"))) != null ? "1" : "0");
                out.add(c);
            }
            return items(BackendServer.page(out, p));
        });
        s.action("getGuideCoupon", (p, f) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = s.table("coupon");
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (String.valueOf(rows.get(i).get("UserId")).equals(p.get("userid"))) out.add(coupon(s, rows.get(i)));
            }
            return items(BackendServer.page(out, p));
        });
        s.action("getMyCoupon", (p, f) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = s.table("mycoupon");
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> m = rows.get(i);
                Map<String, Object> c = BackendServer.find(s.table("coupon"), "Id", BackendServer.str(m.get("CouponId")));
                if (c == null || !String.valueOf(m.get("UserId")).equals(p.get("userid"))) continue;
                if (m.get("MyCouponCode") == null) m.put("MyCouponCode", code());
                c = coupon(s, c);
                c.put("isCou", "1");
                c.put("MyCouponCode", m.get("MyCouponCode"));
                c.put("UsedFrequency", m.get("UsedFrequency") == null ? 0 : m.get("UsedFrequency"));
                out.add(c);
            }
            return items(BackendServer.page(out, p));
        });
        s.action("recCoupon", (p, f) -> {
            Map<String, Object> c = BackendServer.find(s.table("coupon"), "Id", p.get("couid"));
            if (c == null) return BackendServer.fail("优惠券不存在");
            if (BackendServer.find(s.table("user"), "Id", p.get("userid")) == null) return BackendServer.fail("请先登录");
            if (time(c.get("DeadLine")) < System.currentTimeMillis()) return BackendServer.fail("优惠券已过期");
            if (number(c.get("ResNumber")) < 1) return BackendServer.fail("优惠券已领完");
            if (mine(s, p.get("userid"), p.get("couid")) != null) return BackendServer.fail("您已领取过该优惠券");
            c.put("ResNumber", number(c.get("ResNumber")) - 1);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("UserId", p.get("userid"));
            m.put("CouponId", p.get("couid"));
            m.put("MyCouponCode", code());
            m.put("UsedFrequency", 0);
            m.put("AddTime", BackendServer.now());
            s.insert("mycoupon", m);
            return BackendServer.ok("success", null);
        });
        s.page("/detail", (p, path) -> {
            String[] ids = path.substring("/detail".length()).replace(".html", "").split("_");
            Map<String, Object> line = ids.length > 1 ? BackendServer.find(s.table("line"), "Id", ids[1]) : null;
            if (line == null) return null;
            line.put("Click", number(line.get("Click")) + 1);
            Map<String, Object> guide = BackendServer.find(s.table("user"), "Id", BackendServer.str(line.get("UserId")));
            String content = raw(line.get("Content")).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
            return html(line.get("Title"), img(line.get("ImgUrl"))
                    + "<p>¥" + esc(line.get("Price")) + "</p><p>目的地:" + esc(line.get("Destination")) + "</p><p>行程:"
                    + esc(line.get("ItineraryId")) + "天 · 人数:" + esc(line.get("PNumber")) + "</p><p>标签:" + esc(line.get("Tags") instanceof List ? String.join("、", (List<String>) line.get("Tags")) : "") + "</p>"
                    + guideLink(guide) + "<div>" + content + "</div>");
        });
        s.page("/banner/", (p, path) -> {
            Map<String, Object> banner = BackendServer.find(s.table("banner"), "Id", path.substring("/banner/".length()));
            return banner == null ? null : html(banner.get("Title"), img(banner.get("Imgurl")) + "<div>" + raw(banner.get("Content")) + "</div>");
        });
        s.page("/car/", (p, path) -> {
            Map<String, Object> c = BackendServer.find(s.table("coupon"), "Id", path.substring("/car/".length()));
            if (c == null) return null;
            Map<String, Object> guide = BackendServer.find(s.table("user"), "Id", BackendServer.str(c.get("UserId")));
            return html(c.get("StoreName"), img(c.get("Imgurl")) + "<p>¥" + esc(c.get("Price")) + "</p><p>地区:" + esc(c.get("CityName"))
                    + "</p><p>可使用次数:" + esc(c.get("Frequency")) + "</p><p>剩余" + esc(c.get("ResNumber")) + "张</p><p>有效期至"
                    + esc(c.get("DeadLine")) + "</p>" + guideLink(guide) + "<div>" + raw(c.get("Content")) + "</div>");
        });
    }

    /** The user's collect row of the request's relid and type, or null. */
    private static Map<String, Object> collect(BackendServer s, Map<String, String> p) {
        String type = "1".equals(p.get("type")) ? "1" : "0";
        for (Map<String, Object> c : s.table("collect")) {
            if (String.valueOf(c.get("UserId")).equals(p.get("userid")) && String.valueOf(c.get("RelId")).equals(p.get("relid"))
                    && type.equals(c.get("Type"))) {
                return c;
            }
        }
        return null;
    }

    /** What is collected: a line (type "0") or a user (type "1"). */
    private static Map<String, Object> target(BackendServer s, String type, String relid) {
        return BackendServer.find(s.table("1".equals(type) ? "user" : "line"), "Id", relid);
    }

    /** A collected line's CollectionNum follows its collections. */
    private static void count(BackendServer s, Map<String, String> p, int by) {
        Map<String, Object> line = "1".equals(p.get("type")) ? null : target(s, "0", p.get("relid"));
        if (line != null) line.put("CollectionNum", number(line.get("CollectionNum")) + by);
    }

    /** A user as the lists of people read it. */
    static Map<String, Object> member(BackendServer s, Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"Id", "UserName", "Photo", "TypeID"}) m.put(k, user.get(k) == null ? "" : user.get(k));
        int lines = 0, buyers = 0;
        List<Object> photos = new ArrayList<Object>();
        for (Map<String, Object> line : s.table("line")) {
            if (!String.valueOf(line.get("UserId")).equals(user.get("Id"))) continue;
            lines++;
            buyers += number(line.get("BuyNum"));
        }
        for (Map<String, Object> photo : s.table("photo")) {
            if (String.valueOf(photo.get("UserId")).equals(user.get("Id")) && photo.get("Imgurl") != null) photos.add(photo.get("Imgurl"));
        }
        List<Object> tags = new ArrayList<Object>();
        for (Map<String, Object> tag : s.table("usertag")) {
            if (String.valueOf(tag.get("UserId")).equals(user.get("Id"))) tags.add(tag.get("Title"));
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("Member", m);
        out.put("BuyNum", buyers);
        out.put("ProductNum", lines);
        out.put("TagTitleList", tags);
        out.put("PhotoList", photos);
        return out;
    }

    /** A coupon as the lists read it: the row, its guide's UserName and the server's time. */
    private static Map<String, Object> coupon(BackendServer s, Map<String, Object> row) {
        Map<String, Object> c = new LinkedHashMap<String, Object>(row);
        Map<String, Object> guide = BackendServer.find(s.table("user"), "Id", BackendServer.str(row.get("UserId")));
        c.put("UserName", guide == null || guide.get("UserName") == null ? "" : guide.get("UserName"));
        c.put("SystemDate", BackendServer.now());
        return c;
    }

    private static Map<String, Object> mine(BackendServer s, String userid, String couid) {
        for (Map<String, Object> m : s.table("mycoupon")) {
            if (String.valueOf(m.get("UserId")).equals(userid) && String.valueOf(m.get("CouponId")).equals(couid)) return m;
        }
        return null;
    }

    private static Map<String, Object> items(List<Map<String, Object>> rows) {
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        value.put("Items", rows);
        return BackendServer.ok(value, null);
    }

    static int number(Object o) {
        try {
            return (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long time(Object date) {
        String d = String.valueOf(date).replace('T', ' ');
        try {
            return new SimpleDateFormat(d.length() > 10 ? TIME : "yyyy-MM-dd").parse(d).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A coupon's code, shown to the guide when it is used. */
    private static String code() {
        return String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
    }

    /** Back-office HTML, as it is. */
    private static String raw(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String esc(Object o) {
        return o == null ? "" : String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String img(Object url) {
        String u = url == null ? "" : String.valueOf(url);
        return u.isEmpty() ? "" : "<img style=\"width:100%\" src=\"" + esc(u.startsWith("http") ? u : "/files/" + u) + "\"/>";
    }

    /** The guide's name, calling the app's JS bridge to open the guide's page. */
    private static String guideLink(Map<String, Object> guide) {
        return guide == null ? "" : "<p><a href=\"javascript:client.getGuideId('" + esc(guide.get("Id")) + "')\">向导:" + esc(guide.get("UserName")) + "</a></p>";
    }

    private static String[] html(Object title, String body) {
        return new String[]{"text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>"};
    }
}
