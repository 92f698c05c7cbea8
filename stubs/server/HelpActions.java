/* Stand-in for the app's backend, which can't be had (see BackendServer): HelpActions. */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the actions of the help board: questions, answers, offers to guide.
 * Tables: "assistance" (a question: UserId, Content, PhotoList, AddTime), "discuss" (a comment,
 * DisType "1", or a reply to ForUserId, DisType "2": AssisId, UserId, Content, AddTime) and
 * "assisguide" (an offer to guide: AssisId, UserId). Names and photos are joined from "user"
 * when read.
 */
final class HelpActions {

    private HelpActions() {
    }

    static void register(BackendServer s) {
        s.action("addAssistance", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            if (user(s, m.get("UserId")) == null) return BackendServer.fail("用户不存在");
            if (BackendServer.blank(m.get("Content"))) return BackendServer.fail("内容为空");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("UserId", BackendServer.str(m.get("UserId")));
            row.put("Content", BackendServer.str(m.get("Content")));
            row.put("PhotoList", BackendServer.blank(m.get("PhotoList")) ? "" : BackendServer.str(m.get("PhotoList")));
            row.put("AddTime", BackendServer.now());
            return BackendServer.ok(s.insert("assistance", row).get("Id"), null);
        });
        s.action("getAssistances", (p, f) -> BackendServer.ok(rows(s, page(s.table("assistance"), p)), null));
        s.action("getMyAssis", (p, f) -> {
            String me = p.get("userid");
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : s.table("assistance")) {
                if (me != null && (me.equals(a.get("UserId")) || guide(s, a.get("Id"), me) != null)) mine.add(a);
            }
            return BackendServer.ok(rows(s, page(mine, p)), null);
        });
        s.action("addDiscuss", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            if (BackendServer.find(s.table("assistance"), "Id", BackendServer.str(m.get("AssisId"))) == null) return BackendServer.fail("问题不存在");
            if (user(s, m.get("UserId")) == null) return BackendServer.fail("用户不存在");
            if (BackendServer.blank(m.get("Content"))) return BackendServer.fail("内容为空");
            boolean reply = "2".equals(BackendServer.str(m.get("DisType")));
            if (reply && user(s, m.get("ForUserId")) == null) return BackendServer.fail("回复的用户不存在");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("AssisId", BackendServer.str(m.get("AssisId")));
            row.put("DisType", reply ? "2" : "1");
            row.put("UserId", BackendServer.str(m.get("UserId")));
            row.put("ForUserId", reply ? BackendServer.str(m.get("ForUserId")) : "0");
            row.put("Content", BackendServer.str(m.get("Content")));
            row.put("AddTime", BackendServer.now());
            return BackendServer.ok(s.insert("discuss", row).get("Id"), null);
        });
        s.action("setAssistances", (p, f) -> {
            String id = p.get("assisId"), userId = p.get("userId");
            if (BackendServer.find(s.table("assistance"), "Id", id) == null) return BackendServer.fail("问题不存在");
            if (user(s, userId) == null) return BackendServer.fail("用户不存在");
            Map<String, Object> offer = guide(s, id, userId);
            if ("-1".equals(p.get("asstype"))) {
                if (offer == null) return BackendServer.fail("没有要带");
                s.table("assisguide").remove(offer);
            } else if (offer == null) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("AssisId", id);
                row.put("UserId", userId);
                s.insert("assisguide", row);
            }
            return BackendServer.ok("success", null);
        });
        s.action("delMyAssis", (p, f) -> {
            String id = p.get("id");
            Map<String, Object> a = BackendServer.find(s.table("assistance"), "Id", id);
            if (a == null) return BackendServer.fail("问题不存在");
            s.table("assistance").remove(a);
            s.table("discuss").removeIf(d -> id.equals(d.get("AssisId")));
            s.table("assisguide").removeIf(g -> id.equals(g.get("AssisId")));
            return BackendServer.ok("success", null);
        });
    }

    /** getSearchDatas with stype "2": the questions whose text holds the keyword, as getAssistances answers them. */
    static Map<String, Object> search(BackendServer s, Map<String, String> p) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : s.table("assistance")) {
            if (p.get("keyword") != null && String.valueOf(a.get("Content")).contains(p.get("keyword"))) found.add(a);
        }
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        value.put("AssistanceList", rows(s, page(found, p)));
        return BackendServer.ok(value, null);
    }

    /** The page asked for (page from 1, size rows), newest first. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p) {
        int page = number(p.get("page"), 1), size = number(p.get("size"), 10);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && out.size() < size; i--) out.add(all.get(i));
        return out;
    }

    /** Each question as the screens read it: Assistance, DiscussSum, AssisPhoto[], DiscussList[]. */
    private static List<Map<String, Object>> rows(BackendServer s, List<Map<String, Object>> questions) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : questions) {
            Map<String, Object> owner = user(s, a.get("UserId"));
            Map<String, Object> q = new LinkedHashMap<String, Object>(a);
            q.put("UserName", text(owner, "UserName"));
            q.put("UserPhoto", text(owner, "Photo"));
            List<Map<String, Object>> guides = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : s.table("assisguide")) {
                if (!a.get("Id").equals(g.get("AssisId"))) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("UserId", g.get("UserId"));
                row.put("ImgUrl", text(user(s, g.get("UserId")), "Photo"));
                guides.add(row);
            }
            List<Map<String, Object>> discuss = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> d : s.table("discuss")) {
                if (!a.get("Id").equals(d.get("AssisId"))) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>(d);
                row.put("UserName", text(user(s, d.get("UserId")), "UserName"));
                row.put("ForUserName", text(user(s, d.get("ForUserId")), "UserName"));
                discuss.add(row);
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("Assistance", q);
            row.put("DiscussSum", discuss.size());
            row.put("AssisPhoto", guides);
            row.put("DiscussList", discuss);
            out.add(row);
        }
        return out;
    }

    private static Map<String, Object> user(BackendServer s, Object id) {
        return BackendServer.find(s.table("user"), "Id", BackendServer.str(id));
    }

    private static Map<String, Object> guide(BackendServer s, Object assisId, String userId) {
        for (Map<String, Object> g : s.table("assisguide")) {
            if (String.valueOf(assisId).equals(g.get("AssisId")) && userId.equals(g.get("UserId"))) return g;
        }
        return null;
    }

    private static String text(Map<String, Object> row, String field) {
        return row == null || row.get(field) == null ? "" : BackendServer.str(row.get(field));
    }

    private static int number(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
