/* Stand-in for the app's backend, which can't be had (see BackendServer): WalletActions. */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the actions of wallet money, bank cards, pay password and guide applications.
 *
 * The pay password is kept in the user's row as Pin = md5(pin + "md$"), the form getValidate sends.
 * Table "bank", one row a bank card: UserId, TrueName, BankCard (digits), BankName; plus Id.
 * Table "withdraw", one row a withdrawal: UserId, Cid (the card's Id), UserName, Money, PayTime;
 * plus Id.
 * The balance is the money of the orders paid to the user as their guide (rows of "order", see
 * OrderActions, with ParentId = the user and State "6", the trip done; each worth its Total) less
 * the withdrawals. The money records (getMyRecords) are those orders (isGuide "1"), the user's own
 * orders paid (State "6") or refunded (State "16", ReMoney), and the withdrawals (State "7").
 * A guide application (applyguide) is kept in the user's row under the names getMyDatas serves
 * (Source, Vname, Vid, Vreson, Vidpic, Vidpic1, Vidhandpic, Vguidepic, Vtravelagency) with
 * Vstatus "1" (under review).
 */
final class WalletActions {

    /** Bank card number prefixes (BINs) and the bank that issues them. */
    static final Map<String, String> BINS = new LinkedHashMap<String, String>();

    static {
        BINS.put("622202", "中国工商银行");
        BINS.put("622848", "中国农业银行");
        BINS.put("622700", "中国建设银行");
        BINS.put("601382", "中国银行");
        BINS.put("622262", "交通银行");
        BINS.put("622588", "招商银行");
    }

    /** The State of a withdrawal among the money records. */
    static final String WITHDRAW = "7";

    private WalletActions() {
    }

    static void register(BackendServer s) {
        s.action("setPinNumber", (p, f) -> {
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", p.get("userid"));
            String pin = p.get("pin");
            if (user == null) return BackendServer.fail("用户不存在");
            if (pin == null || !pin.matches("\\d{6}")) return BackendServer.fail("支付密码是6位数字");
            user.put("Pin", BackendServer.md5(pin + "md$"));
            return BackendServer.ok("success", null);
        });
        s.action("getPinType", (p, f) -> {
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", p.get("userid"));
            return user == null || user.get("Pin") == null ? BackendServer.fail("未设置支付密码") : BackendServer.ok("1", null);
        });
        s.action("getValidate", (p, f) -> {
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", p.get("userid"));
            boolean right = user != null && user.get("Pin") != null && user.get("Pin").equals(p.get("pin"));
            return right ? BackendServer.ok("success", null) : BackendServer.fail("支付密码不正确");
        });
        s.action("getBankName", (p, f) -> {
            String name = bankName(p.get("card"));
            return name == null ? BackendServer.fail("卡号有误") : BackendServer.ok(name, null);
        });
        s.action("addMyBank", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            String card = BackendServer.str(m.get("BankCard"));
            if (BackendServer.find(s.table("user"), "Id", BackendServer.str(m.get("UserId"))) == null) return BackendServer.fail("用户不存在");
            if (BackendServer.blank(m.get("TrueName")) || bankName(card) == null) return BackendServer.fail("银行卡信息有误");
            m.put("BankName", bankName(card));
            return BackendServer.ok(s.insert("bank", m).get("Id"), null);
        });
        s.action("getMyBank", (p, f) -> BackendServer.ok(rows(s.table("bank"), "UserId", p.get("userid")), null));
        s.action("delMyBank", (p, f) -> {
            for (Iterator<Map<String, Object>> it = s.table("bank").iterator(); it.hasNext(); ) {
                Map<String, Object> row = it.next();
                if (row.get("Id").equals(p.get("id")) && String.valueOf(row.get("UserId")).equals(p.get("userid"))) {
                    it.remove();
                    return BackendServer.ok("success", null);
                }
            }
            return BackendServer.fail("银行卡不存在");
        });
        s.action("getMyBalance", (p, f) -> BackendServer.ok(balance(s, p.get("userid")).toPlainString(), null));
        s.action("setWithdraw", (p, f) -> {
            String userId = p.get("userid");
            Map<String, Object> card = BackendServer.find(s.table("bank"), "Id", p.get("cid"));
            if (card == null || !String.valueOf(card.get("UserId")).equals(userId)) return BackendServer.fail("银行卡不存在");
            BigDecimal money;
            try {
                money = new BigDecimal(p.get("money"));
            } catch (RuntimeException e) {
                return BackendServer.fail("提现金额有误");
            }
            if (money.signum() <= 0 || money.compareTo(balance(s, userId)) > 0) return BackendServer.fail("提现金额有误");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("UserId", userId);
            row.put("Cid", card.get("Id"));
            row.put("UserName", p.get("username"));
            row.put("Money", money.toPlainString());
            row.put("PayTime", BackendServer.now());
            return BackendServer.ok(s.insert("withdraw", row).get("Id"), null);
        });
        s.action("getMyRecords", (p, f) -> {
            List<Map<String, Object>> records = records(s, p.get("userid"));
            int page = Integer.parseInt(p.get("page")), size = Integer.parseInt(p.get("size"));
            int from = Math.min(records.size(), (page - 1) * size);
            Map<String, Object> value = new LinkedHashMap<String, Object>();
            value.put("Items", new ArrayList<Map<String, Object>>(records.subList(from, Math.min(records.size(), from + size))));
            return BackendServer.ok(value, null);
        });
        s.action("applyguide", (p, f) -> {
            Map<String, Object> m = BackendServer.model(p);
            Map<String, Object> user = BackendServer.find(s.table("user"), "Id", BackendServer.str(m.get("Id")));
            if (user == null) return BackendServer.fail("用户不存在");
            if (BackendServer.blank(m.get("Vname")) || BackendServer.blank(m.get("Vid"))) return BackendServer.fail("申请信息不完整");
            m.remove("Id");
            user.putAll(m);
            user.put("Vstatus", "1");
            return BackendServer.ok("success", null);
        });
    }

    /** The bank of a card number of 16 to 19 digits, by its BIN; null for none. */
    static String bankName(String card) {
        if (card == null || !card.matches("\\d{16,19}")) return null;
        return BINS.get(card.substring(0, 6));
    }

    static List<Map<String, Object>> rows(List<Map<String, Object>> table, String field, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table) {
            if (value != null && value.equals(BackendServer.str(row.get(field)))) out.add(row);
        }
        return out;
    }

    /** What an order is worth: its Total, else Pay_money (the unit price) x Num. */
    static BigDecimal amount(Map<String, Object> order) {
        if (!BackendServer.blank(order.get("Total"))) return new BigDecimal(String.valueOf(order.get("Total")));
        Object num = order.get("Num");
        return new BigDecimal(String.valueOf(order.get("Pay_money"))).multiply(new BigDecimal(BackendServer.blank(num) ? "1" : String.valueOf(num)));
    }

    static BigDecimal balance(BackendServer s, String userId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> order : rows(s.table("order"), "ParentId", userId)) {
            if ("6".equals(BackendServer.str(order.get("State")))) sum = sum.add(amount(order));
        }
        for (Map<String, Object> w : rows(s.table("withdraw"), "UserId", userId)) {
            sum = sum.subtract(new BigDecimal(String.valueOf(w.get("Money"))));
        }
        return sum.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /** The user's money records, newest first: {State, isGuide, PayTime, Pay_money}. */
    static List<Map<String, Object>> records(BackendServer s, String userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : s.table("order")) {
            String state = BackendServer.str(order.get("State"));
            if (userId != null && userId.equals(BackendServer.str(order.get("ParentId"))) && "6".equals(state)) {
                out.add(record(state, "1", order.get("PayTime") != null ? order.get("PayTime") : order.get("AddTime"), amount(order)));
            } else if (userId != null && userId.equals(BackendServer.str(order.get("UserId"))) && ("6".equals(state) || "16".equals(state))) {
                BigDecimal money = "16".equals(state) && !BackendServer.blank(order.get("ReMoney")) ? new BigDecimal(String.valueOf(order.get("ReMoney"))) : amount(order);
                out.add(record(state, "0", order.get("PayTime") != null ? order.get("PayTime") : order.get("AddTime"), money));
            }
        }
        for (Map<String, Object> w : rows(s.table("withdraw"), "UserId", userId)) {
            out.add(record(WITHDRAW, "1", w.get("PayTime"), new BigDecimal(String.valueOf(w.get("Money")))));
        }
        out.sort((a, b) -> String.valueOf(b.get("PayTime")).compareTo(String.valueOf(a.get("PayTime"))));
        return out;
    }

    static Map<String, Object> record(String state, String isGuide, Object time, BigDecimal money) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("State", state);
        r.put("isGuide", isGuide);
        r.put("PayTime", time);
        r.put("Pay_money", money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        return r;
    }
}
