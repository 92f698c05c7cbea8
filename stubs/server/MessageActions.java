/* Stand-in for the app's backend, which can't be had (see BackendServer): MessageActions. */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the actions of contacts for the messages tab. Table "contact": one row a
 * friend a user added (UserId, HailFellowId = the friend's user Id, also his IM id); name and
 * photo are read from the friend's "user" row when listed.
 */
final class MessageActions {

    private MessageActions() {
    }

    static void register(BackendServer s) {
        s.action("addContact", (p, f) -> {
            String userId = p.get("userid"), fellowId = p.get("fellowid");
            if (BackendServer.find(s.table("user"), "Id", userId) == null) return failValue("请先登录");
            if (BackendServer.find(s.table("user"), "Id", fellowId) == null) return failValue("用户不存在");
            if (contact(s, userId, fellowId) != null) return failValue("已是您的好友");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("UserId", userId);
            row.put("HailFellowId", fellowId);
            return BackendServer.ok(s.insert("contact", row).get("Id"), null);
        });
        s.action("getContacts", (p, f) -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : s.table("contact")) {
                if (!row.get("UserId").equals(p.get("userid"))) continue;
                Map<String, Object> fellow = BackendServer.find(s.table("user"), "Id", BackendServer.str(row.get("HailFellowId")));
                if (fellow == null) continue;
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("Id", row.get("Id"));
                item.put("HailFellowId", row.get("HailFellowId"));
                item.put("HailFellowName", fellow.get("UserName") == null ? "" : fellow.get("UserName"));
                item.put("HailFellowUrl", fellow.get("Photo") == null ? "" : fellow.get("Photo"));
                out.add(item);
            }
            return BackendServer.ok(out, null);
        });
        s.action("delContact", (p, f) -> {
            Map<String, Object> row = contact(s, p.get("session"), p.get("cid"));
            if (row == null) return BackendServer.fail("联系人不存在");
            s.table("contact").remove(row);
            return BackendServer.ok("success", null);
        });
    }

    /** The user's contact row for this friend, or null. */
    static Map<String, Object> contact(BackendServer s, String userId, String fellowId) {
        for (Map<String, Object> row : s.table("contact")) {
            if (row.get("UserId").equals(userId) && row.get("HailFellowId").equals(fellowId)) return row;
        }
        return null;
    }

    /** A failure whose message is in "value", where the add-friend button reads it. */
    static Map<String, Object> failValue(String msg) {
        Map<String, Object> r = BackendServer.fail(msg);
        r.put("value", msg);
        return r;
    }
}
