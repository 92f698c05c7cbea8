/* Stand-in for the app's backend, which can't be had (see BackendServer): UserActions. */
package server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the actions of the me tab, profiles, photos, tags, settings and feedback.
 * Tables: "photo" (Id, UserId, FromType, Imgurl), "usertag" (Id, UserId, Title), "feedback"
 * (Id, Title, Email, Content), "singlepage" (the back office's text pages, put in by a test); the
 * background of the me tab is the user row's field BgImg.
 */
final class UserActions {

    /** The user fields the profile screens read; a user row without one gets "". */
    private static final String[] USER_FIELDS = {"Id", "UserName", "Photo", "Phone", "Password", "Sex", "TypeID",
            "Source", "Email", "Vstatus", "Vhometown", "Introduction"};

    private UserActions() {
    }

    static void register(BackendServer s) {
        s.action("getMyDatas", (p, f) -> {
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", p.get("userid"));
            if (user == null) return BackendServer.fail("用户不存在");
            Map<String, Object> u = new LinkedHashMap<String, Object>();
            for (String field : USER_FIELDS) u.put(field, "");
            for (Map.Entry<String, Object> e : user.entrySet()) if (e.getValue() != null) u.put(e.getKey(), e.getValue());
            List<Object> tags = new ArrayList<Object>();
            for (Map<String, Object> tag : mine(s.table("usertag"), user.get("Id"))) tags.add(tag.get("Title"));
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("User", u);
            value.put("TagList", tags);
            value.put("ImgUrl", user.get("BgImg") == null ? "" : user.get("BgImg"));
            return BackendServer.ok(value, null);
        });
        // the me tab reads msg "1" as success
        s.action("setMyPhoto", (p, f) -> {
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", p.get("userid"));
            if (user == null) return BackendServer.fail("用户不存在");
            if (f.isEmpty()) return BackendServer.fail("没有文件");
            user.put("BgImg", f.get(0).getName());
            return BackendServer.ok(f.get(0).getName(), "1");
        });

        s.action("addImg", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            if (BackendServer.find(s.table("user"), "Id", BackendServer.str(m.get("UserId"))) == null) return BackendServer.fail("用户不存在");
            if (f.isEmpty()) return BackendServer.fail("没有文件");
            String id = null;
            for (File file : f) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("UserId", BackendServer.str(m.get("UserId")));
                row.put("FromType", BackendServer.str(m.get("FromType")));
                row.put("Imgurl", file.getName());
                id = BackendServer.str(s.insert("photo", row).get("Id"));
            }
            return BackendServer.ok(id, null);
        });
        s.action("getPhoto", (p, f) -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : mine(s.table("photo"), p.get("userid"))) {
                if (p.get("from") == null || p.get("from").equals(row.get("FromType"))) rows.add(row);
            }
            return BackendServer.ok(BackendServer.page(rows, p), null);
        });
        s.action("delPhotos", (p, f) -> remove(s.table("photo"), p.get("userid"), p.get("ids")));

        s.action("getTagDatas", (p, f) -> BackendServer.ok(mine(s.table("usertag"), p.get("userid")), null));
        s.action("addTag", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            String title = BackendServer.str(m.get("Title"));
            if (title == null || title.trim().isEmpty()) return BackendServer.fail("标签为空");
            if (BackendServer.find(s.table("user"), "Id", BackendServer.str(m.get("UserId"))) == null) return BackendServer.fail("用户不存在");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("UserId", BackendServer.str(m.get("UserId")));
            row.put("Title", title.trim());
            return BackendServer.ok(s.insert("usertag", row).get("Id"), null);
        });
        s.action("delTag", (p, f) -> remove(s.table("usertag"), p.get("userid"), p.get("id")));

        s.action("addfeedback", (p, f) -> {
            String content = p.get("content");
            if (content == null || content.trim().isEmpty()) return BackendServer.fail("意见内容为空");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("Title", p.get("title"));
            row.put("Email", p.get("email"));
            row.put("Content", content);
            return BackendServer.ok(s.insert("feedback", row).get("Id"), null);
        });
        s.action("getsinglepages", (p, f) -> s.table("singlepage").isEmpty()
                ? BackendServer.fail("没有页面") : BackendServer.ok(s.table("singlepage"), null));
    }

    /** The rows of one user, in the order they were added. */
    static List<Map<String, Object>> mine(List<Map<String, Object>> rows, Object userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            if (userId != null && String.valueOf(userId).equals(row.get("UserId"))) out.add(row);
        }
        return out;
    }

    /** Removes the user's rows with the given ids ("1,2,3"). */
    private static Map<String, Object> remove(List<Map<String, Object>> rows, String userId, String ids) {
        List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
        int removed = 0;
        for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
            Map<String, Object> row = it.next();
            if (wanted.contains(row.get("Id")) && userId != null && userId.equals(row.get("UserId"))) {
                it.remove();
                removed++;
            }
        }
        return removed == 0 ? BackendServer.fail("没有可删除的") : BackendServer.ok("success", null);
    }
}
