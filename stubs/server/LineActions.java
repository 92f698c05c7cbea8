/* Stand-in for the app's backend, which can't be had (see BackendServer): LineActions. */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the actions of publishing lines: release, edit, my lines, tags.
 *
 * Table "line", one row a published line (ReleaseLineActivity's addRLines/setRLines model as sent):
 * Title, CityId (departure city), Destination ("A,B"), PNumber, ItineraryId (days), Price,
 * FilterType (1-based category of the "screen" array), Content (HTML, sent encoded as by
 * BasicTool.Html5Encode), ImgUrl (cover: the full URL of the body's first image, or ""), UserId
 * (the guide), CountryId, IsLock, IsSlide ("1" open, "0" closed by its owner), ProductTypeID;
 * plus Id, AddTime ("yyyy-MM-dd HH:mm:ss"), SeoTitle ("" until the back office gives one), isTeam
 * ("0"; "1" = a group-buy line, set with TeamMoney by the back office, i.e. a test), counts Click, ReviewNum,
 * CollectionNum, BuyNum (numbers from 0), and Tags (list of tag titles, from the param "tag").
 * A reader answers a row as product(s, row): {ProductExtend: the row without Tags, with the
 * guide's UserName and UserPhoto joined from "user"; TagTitleList: the tags}.
 */
final class LineActions {

    private LineActions() {
    }

    static void register(BackendServer s) {
        s.action("addRLines", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            if (BackendServer.blank(m.get("UserId"))) return BackendServer.fail("请先登录");
            if (BackendServer.blank(m.get("Title"))) return BackendServer.fail("请输入线路标题");
            m.remove("Id");
            m.put("AddTime", BackendServer.now());
            m.put("isTeam", "0");
            m.put("SeoTitle", "");
            for (String count : new String[]{"Click", "ReviewNum", "CollectionNum", "BuyNum"}) m.put(count, 0);
            m.put("Tags", tags(p.get("tag")));
            return BackendServer.ok(s.insert("line", m).get("Id"), null);
        });
        s.action("setRLines", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            Map<String, Object> row = BackendServer.find(s.table("line"), "Id", BackendServer.str(m.get("Id")));
            if (row == null) return BackendServer.fail("线路不存在");
            if (!String.valueOf(row.get("UserId")).equals(BackendServer.str(m.get("UserId")))) return BackendServer.fail("不是您的线路");
            m.remove("Id");
            row.putAll(m);
            row.put("Tags", tags(p.get("tag")));
            return BackendServer.ok("success", null);
        });
        s.action("getLine", (p, f) -> {
            Map<String, Object> row = BackendServer.find(s.table("line"), "Id", p.get("pid"));
            return row == null ? BackendServer.fail("线路不存在") : BackendServer.ok(product(s, row), null);
        });
        s.action("getMyLine", (p, f) -> {
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = s.table("line");
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (String.valueOf(rows.get(i).get("UserId")).equals(p.get("userid"))) mine.add(product(s, rows.get(i)));
            }
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("Items", BackendServer.page(mine, p));
            value.put("Count", mine.size());
            return BackendServer.ok(value, null);
        });
        s.action("setMyLine", (p, f) -> {
            Map<String, Object> row = BackendServer.find(s.table("line"), "Id", p.get("pid"));
            if (row == null) return BackendServer.fail("线路不存在");
            if (!"0".equals(p.get("slide")) && !"1".equals(p.get("slide"))) return BackendServer.fail("状态不正确");
            row.put("IsSlide", p.get("slide"));
            return BackendServer.ok("success", null);
        });
        s.action("delroute", (p, f) -> {
            Map<String, Object> row = BackendServer.find(s.table("line"), "Id", p.get("id"));
            if (row == null) return BackendServer.fail("线路不存在");
            s.table("line").remove(row);
            return BackendServer.ok("success", null);
        });
    }

    /** A line as the screens read it: {ProductExtend, TagTitleList}. */
    static Map<String, Object> product(BackendServer s, Map<String, Object> row) {
        Map<String, Object> extend = new LinkedHashMap<String, Object>(row);
        Object tags = extend.remove("Tags");
        Map<String, Object> user = BackendServer.find(s.table("user"), "Id", BackendServer.str(row.get("UserId")));
        extend.put("UserName", user == null || user.get("UserName") == null ? "" : user.get("UserName"));
        extend.put("UserPhoto", user == null || user.get("Photo") == null ? "" : user.get("Photo"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("ProductExtend", extend);
        out.put("TagTitleList", tags == null ? new ArrayList<Object>() : tags);
        return out;
    }

    /** The tag titles of a "tag" param "a,b" (a trailing comma, blanks and repeats dropped). */
    static List<String> tags(String tag) {
        List<String> out = new ArrayList<String>();
        for (String t : (tag == null ? "" : tag).split(",")) {
            if (!t.trim().isEmpty() && !out.contains(t.trim())) out.add(t.trim());
        }
        return out;
    }
}
