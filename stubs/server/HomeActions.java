/* Stand-in for the app's backend, which can't be had (see BackendServer): HomeActions. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the actions of the home tab, destinations, search and recommended hand-drawn lines.
 *
 * The lists show the open lines users published ("line", see LineActions; IsSlide "0" = closed,
 * not shown) and the guides among the users ("user" with TypeID "1" or "2", as
 * DetailActions.member reads them). A line is "in" a city when its CityId is the city or its
 * Destination ("A,B") holds it; a word matches a line when its Title, CityId, Destination or one
 * of its tags holds it. Orders: "Click", "BuyNum" (most first), else "Id" (newest first).
 * Back-office data, put in by a test: "banner" (Imgurl, type "1" = a line ProductId, "2" = a page
 * of its own, Title, Content), "advert" (Title: the home page's four tiles, in order), "keyword"
 * (Title: the hot search words), and recommended lines for guides to claim: rows of "line" with a
 * RecType ("1".."5", the claim screen's five kinds) and no guide, kept out of the other lists. A
 * claim ("recclaim": RecId, UserId, LineId) copies the recommended line into a line of the guide's own.
 * Reverse geocoding: GET /geocoder?latlng=LAT,LNG answers the city of table "area" (City, Lat,
 * Lng, Km = the radius of its area) nearest to the point, if the point is in its area.
 */
final class HomeActions {

    /** The cities the stand-in can locate: name, latitude, longitude. */
    private static final String[] AREAS = {"北京,39.90,116.40", "上海,31.23,121.47", "广州,23.13,113.26",
            "深圳,22.54,114.06", "成都,30.57,104.07", "重庆,29.56,106.55", "杭州,30.27,120.16", "西安,34.34,108.94",
            "厦门,24.48,118.09", "昆明,25.04,102.71", "拉萨,29.65,91.13", "桂林,25.27,110.29", "三亚,18.25,109.51",
            "大理,25.61,100.27", "丽江,26.87,100.23", "南京,32.06,118.80", "武汉,30.59,114.31", "长沙,28.23,112.94",
            "青岛,36.07,120.38", "哈尔滨,45.80,126.53"};

    private HomeActions() {
    }

    static void register(BackendServer s) {
        for (String area : AREAS) {
            String[] a = area.split(",");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("City", a[0]);
            row.put("Lat", Double.valueOf(a[1]));
            row.put("Lng", Double.valueOf(a[2]));
            row.put("Km", 40);
            s.table("area").add(row);
        }
        s.action("getHomeDatas", (p, f) -> {
            List<Map<String, Object>> lines = lines(s, p.get("city"), null, null);
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("BannerList", s.table("banner"));
            value.put("ProductList", products(s, first(sort(lines, "Click"), 1)));
            value.put("MemberList", first(members(s, lines, null, "BuyNum"), 2));
            value.put("AdvertList", s.table("advert"));
            value.put("TopProductList", products(s, first(sort(lines, "BuyNum"), 5)));
            return BackendServer.ok(value, null);
        });
        s.action("getMoreSpreads", (p, f) -> {
            List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> line : lines(s, p.get("city"), null, null)) {
                if (String.valueOf(line.get("FilterType")).equals(p.get("retype"))) lines.add(line);
            }
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("Items", products(s, BackendServer.page(lines, p)));
            return BackendServer.ok(value, null);
        });
        s.action("getDestination", (p, f) -> {
            Map<String, Map<String, Object>> places = new LinkedHashMap<String, Map<String, Object>>();
            for (Map<String, Object> line : lines(s, null, null, null)) {
                for (String place : places(line)) {
                    if (places.containsKey(place)) continue;
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("Title", place);
                    item.put("ImgUrl", line.get("ImgUrl") == null ? "" : line.get("ImgUrl"));
                    places.put(place, item);
                }
            }
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("Items", new ArrayList<Map<String, Object>>(places.values()));
            return BackendServer.ok(value, null);
        });
        s.action("getHotKeyWords", (p, f) -> BackendServer.ok(s.table("keyword"), null));
        s.action("getSearchDatas", (p, f) -> {
            if ("2".equals(p.get("stype"))) return HelpActions.search(s, p);
            if ("3".equals(p.get("stype"))) {
                List<Map<String, Object>> recs = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> rec : recommended(s)) {
                    if (matches(rec, p.get("keyword"))) recs.add(rec);
                }
                Map<String, Object> value = new LinkedHashMap<String, Object>();
                value.put("RecLineList", recLines(s, BackendServer.page(recs, p), p.get("userId")));
                return BackendServer.ok(value, null);
            }
            List<Map<String, Object>> lines = lines(s, null, p.get("keyword"), p.get("filter"));
            return linesAndMembers(s, lines, BackendServer.blank(p.get("filter")) ? p.get("keyword") : null, p);
        });
        s.action("getMemberLines", (p, f) -> linesAndMembers(s, lines(s, p.get("keyword"), null, p.get("filter")), null, p));
        s.action("getRecLines", (p, f) -> {
            List<Map<String, Object>> recs = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rec : recommended(s)) {
                if (BackendServer.blank(p.get("filter")) || p.get("filter").equals(BackendServer.str(rec.get("RecType")))) recs.add(rec);
            }
            return BackendServer.ok(recLines(s, BackendServer.page(sort(recs, p.get("order")), p), p.get("userId")), null);
        });
        s.action("addRecLine", (p, f) -> {
            Map<String, Object> rec = BackendServer.find(recommended(s), "Id", p.get("productId"));
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", p.get("userId"));
            if (rec == null) return BackendServer.fail("线路不存在");
            if (user == null) return BackendServer.fail("请先登录");
            if ("0".equals(BackendServer.str(user.get("TypeID")))) return BackendServer.fail("只有向导才可以领取线路");
            if (claim(s, rec.get("Id"), p.get("userId")) != null) return BackendServer.fail("您已领取过该线路");
            Map<String, Object> line = new LinkedHashMap<String, Object>(rec);
            line.remove("Id");
            line.remove("RecType");
            line.put("UserId", p.get("userId"));
            line.put("AddTime", BackendServer.now());
            line.put("isTeam", "0");
            line.put("IsSlide", "1");
            for (String count : new String[]{"Click", "ReviewNum", "CollectionNum", "BuyNum"}) line.put(count, 0);
            line.put("Tags", rec.get("Tags") instanceof List ? new ArrayList<Object>((List<?>) rec.get("Tags")) : new ArrayList<Object>());
            String id = BackendServer.str(s.insert("line", line).get("Id"));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("RecId", rec.get("Id"));
            row.put("UserId", p.get("userId"));
            row.put("LineId", id);
            s.insert("recclaim", row);
            return BackendServer.ok(id, null);
        });
        s.page("/geocoder", (p, path) -> {
            String[] at = String.valueOf(p.get("latlng")).split(",");
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            List<Object> results = new ArrayList<Object>();
            Map<String, Object> city = at.length == 2 ? city(s, Double.parseDouble(at[0]), Double.parseDouble(at[1])) : null;
            if (city != null) {
                List<Object> parts = new ArrayList<Object>();
                parts.add(part(city.get("City"), "locality", "political"));
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("address_components", parts);
                results.add(result);
            }
            out.put("results", results);
            out.put("status", city == null ? "ZERO_RESULTS" : "OK");
            return new String[]{"application/json; charset=utf-8", BackendServer.GSON.toJson(out)};
        });
    }

    /** The open lines, newest first, in the city, matching the word and the filter (each if given). */
    static List<Map<String, Object>> lines(BackendServer s, String city, String word, String filter) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> line : newest(s.table("line"))) {
            if ("0".equals(BackendServer.str(line.get("IsSlide"))) || line.get("RecType") != null) continue;
            if (!BackendServer.blank(city) && !city.equals(BackendServer.str(line.get("CityId"))) && !places(line).contains(city)) continue;
            if (matches(line, word) && matches(line, filter)) out.add(line);
        }
        return out;
    }

    /** The recommended lines, newest first. */
    private static List<Map<String, Object>> recommended(BackendServer s) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> line : newest(s.table("line"))) {
            if (line.get("RecType") != null) out.add(line);
        }
        return out;
    }

    /** {ProductList, MemberList}: a page of the lines, and of the guides of those lines (or named like name). */
    private static Map<String, Object> linesAndMembers(BackendServer s, List<Map<String, Object>> lines, String name, Map<String, String> p) {
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        value.put("ProductList", products(s, BackendServer.page(sort(lines, p.get("order")), p)));
        value.put("MemberList", BackendServer.page(members(s, lines, name, p.get("order")), p));
        return BackendServer.ok(value, null);
    }

    /** The guides who published one of the lines, or whose name holds name, as the lists read them. */
    private static List<Map<String, Object>> members(BackendServer s, List<Map<String, Object>> lines, String name, String order) {
        List<Map<String, Object>> guides = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : newest(s.table("user"))) {
            String type = BackendServer.str(user.get("TypeID"));
            boolean has = !BackendServer.blank(name) && String.valueOf(user.get("UserName")).contains(name);
            for (Map<String, Object> line : lines) {
                has |= String.valueOf(line.get("UserId")).equals(user.get("Id"));
            }
            if (!has || !"1".equals(type) && !"2".equals(type)) continue;
            Map<String, Object> member = DetailActions.member(s, user);
            int clicks = 0;
            for (Map<String, Object> line : lines(s, null, null, null)) {
                if (String.valueOf(line.get("UserId")).equals(user.get("Id"))) clicks += DetailActions.number(line.get("Click"));
            }
            member.put("Click", clicks);
            guides.add(member);
        }
        List<Map<String, Object>> out = sort(guides, order);
        for (Map<String, Object> member : out) {
            member.remove("Click");
        }
        return out;
    }

    /** The lines as the lists read them: {ProductExtend, TagTitleList}. */
    private static List<Map<String, Object>> products(BackendServer s, List<Map<String, Object>> lines) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> line : lines) {
            out.add(LineActions.product(s, line));
        }
        return out;
    }

    /** Recommended lines as the claim screen reads them: {Product}, isRec "0" when the user claimed it. */
    private static List<Map<String, Object>> recLines(BackendServer s, List<Map<String, Object>> recs, String userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : recs) {
            Map<String, Object> product = new LinkedHashMap<String, Object>(rec);
            product.remove("Tags");
            for (String k : new String[]{"Title", "Price", "ImgUrl", "UserId"}) product.put(k, rec.get(k) == null ? "" : rec.get(k));
            for (String k : new String[]{"Click", "ReviewNum", "BuyNum"}) product.put(k, DetailActions.number(rec.get(k)));
            product.put("isRec", claim(s, rec.get("Id"), userId) == null ? "1" : "0");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("Product", product);
            out.add(row);
        }
        return out;
    }

    private static Map<String, Object> claim(BackendServer s, Object recId, String userId) {
        for (Map<String, Object> c : s.table("recclaim")) {
            if (c.get("RecId").equals(recId) && String.valueOf(c.get("UserId")).equals(userId)) return c;
        }
        return null;
    }

    /** The area whose centre is nearest to the point, if the point lies within its radius. */
    private static Map<String, Object> city(BackendServer s, double lat, double lng) {
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        for (Map<String, Object> area : s.table("area")) {
            double dLat = Math.toRadians(lat - ((Number) area.get("Lat")).doubleValue());
            double dLng = Math.toRadians(lng - ((Number) area.get("Lng")).doubleValue()) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (km <= ((Number) area.get("Km")).doubleValue() && km < bestKm) {
                best = area;
                bestKm = km;
            }
        }
        return best;
    }

    private static Map<String, Object> part(Object name, String... types) {
        Map<String, Object> part = new LinkedHashMap<String, Object>();
        part.put("long_name", name);
        part.put("short_name", name);
        part.put("types", types);
        return part;
    }

    /** The places a line goes to (its Destination "A,B"). */
    private static List<String> places(Map<String, Object> line) {
        List<String> out = new ArrayList<String>();
        for (String place : String.valueOf(line.get("Destination") == null ? "" : line.get("Destination")).split(",")) {
            if (!place.trim().isEmpty()) out.add(place.trim());
        }
        return out;
    }

    /** The word is empty, or Title, CityId, Destination or a tag holds it. */
    private static boolean matches(Map<String, Object> line, String word) {
        if (BackendServer.blank(word)) return true;
        for (String k : new String[]{"Title", "CityId", "Destination"}) {
            if (line.get(k) != null && String.valueOf(line.get(k)).contains(word.trim())) return true;
        }
        if (line.get("Tags") instanceof List) {
            for (Object tag : (List<?>) line.get("Tags")) {
                if (String.valueOf(tag).contains(word.trim())) return true;
            }
        }
        return false;
    }

    /** A copy sorted by "Click" or "BuyNum" (most first); any other order keeps the rows as they are. */
    private static List<Map<String, Object>> sort(List<Map<String, Object>> rows, final String order) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
        if ("Click".equals(order) || "BuyNum".equals(order)) {
            Collections.sort(out, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return DetailActions.number(b.get(order)) - DetailActions.number(a.get(order));
                }
            });
        }
        return out;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
        Collections.reverse(out);
        return out;
    }

    private static List<Map<String, Object>> first(List<Map<String, Object>> rows, int n) {
        return new ArrayList<Map<String, Object>>(rows.subList(0, Math.min(n, rows.size())));
    }
}
