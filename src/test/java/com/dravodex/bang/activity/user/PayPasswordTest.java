/*
 * Robolectric tests for setting, changing and resetting the pay password against a local
 * BackendServer on port 18765. setUp seeds a user that has only a phone and stores its Id under
 * "mid", which the screens send as the current account; pointing "mid" at an unknown id makes the
 * set request fail. Input rules are checked from toasts that appear without waiting, while server
 * outcomes are awaited and then read from the user map's "Pin", compared with the hash that pin
 * builds. The change and reset flows open their screens from the intents that PayManageActivity
 * and ForgotPayPswActivity start.
 */
package com.dravodex.bang.activity.user;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dravodex.bang.R;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/** Setting, changing and resetting the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
    /**
     * One number serves both as the account's phone and as the key for the SMS code the server
     * records.
     */
    private static final String PHONE = "13800138000";
    private BackendServer server;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        user = new HashMap<String, Object>();
        user.put("Phone", PHONE);
        server.insert("user", user);
        // The screens take the account from "mid"; the third part of setPayPasswordChecks
        // overwrites it with an unknown id.
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String pin(String pin) {
        // Hashes the six digits with a fixed suffix, so expected values compare with the stored
        // "Pin".
        return BasicTool.GetMD5Code32(pin + "md$");
    }

    @Test
    public void setPayPassword() throws Exception {
        SettingPswActivity set = Robolectric.buildActivity(SettingPswActivity.class).setup().get();
        type(set, R.id.edt_setting_pay_password, "135790");
        type(set, R.id.edt_setting_pay_password_again, "135790");
        click(set, R.id.tv_user_submit);
        // Finishing the screen marks success; the toast and the stored hash are checked after it.
        until(set::isFinishing);
        assertEquals("设置支付密码成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(pin("135790"), user.get("Pin"));
    }

    @Test
    public void setPayPasswordChecks() throws Exception {
        SettingPswActivity set = Robolectric.buildActivity(SettingPswActivity.class).setup().get();
        type(set, R.id.edt_setting_pay_password, "135790");
        type(set, R.id.edt_setting_pay_password_again, "135791");
        click(set, R.id.tv_user_submit);
        // Read without waiting: the mismatch is refused on the device before any request.
        assertEquals("两次输入的支付密码不一致!", ShadowToast.getTextOfLatestToast());
        type(set, R.id.edt_setting_pay_password, "13579a");
        type(set, R.id.edt_setting_pay_password_again, "13579a");
        click(set, R.id.tv_user_submit);
        // Six characters that are not all digits are refused as well, so the rule is six digits
        // and nothing else.
        assertEquals("密码是由6位纯数字组成的!", ShadowToast.getTextOfLatestToast());

        // the stand-in refuses an account it does not know: shown as a failure
        SPUtil.put(set, "mid", "404");
        type(set, R.id.edt_setting_pay_password, "135790");
        type(set, R.id.edt_setting_pay_password_again, "135790");
        click(set, R.id.tv_user_submit);
        until(() -> "设置支付密码失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(set.isFinishing());
        // The failed request leaves "Pin" unset.
        assertNull(user.get("Pin"));
    }

    @Test
    public void changePayPassword() throws Exception {
        // A stored pin gives the old-password check something to compare against.
        user.put("Pin", pin("135790"));
        PayManageActivity manage = Robolectric.buildActivity(PayManageActivity.class).setup().get();
        click(manage, R.id.tv_to_amend_password);
        AmendPayPswActivity amend = Robolectric.buildActivity(AmendPayPswActivity.class, next(manage)).setup().get();
        type(amend, R.id.tv_amend_pay_old_psw, "111111");
        type(amend, R.id.tv_amend_pay_new_psw, "246800");
        type(amend, R.id.tv_amend_pay_affirm_paw, "246800");
        click(amend, R.id.tv_user_submit);
        until(() -> "您输入的旧密码不正确!".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password leaves the stored hash unchanged.
        assertEquals(pin("135790"), user.get("Pin"));

        // Only the old password is retyped; the new and confirm fields still hold 246800 from the
        // first try.
        type(amend, R.id.tv_amend_pay_old_psw, "135790");
        click(amend, R.id.tv_user_submit);
        until(amend::isFinishing);
        assertEquals("支付密码修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(pin("246800"), user.get("Pin"));
    }

    @Test
    public void resetForgottenPayPassword() throws Exception {
        user.put("Pin", pin("135790"));
        PayManageActivity manage = Robolectric.buildActivity(PayManageActivity.class).setup().get();
        click(manage, R.id.tv_to_forget_password);
        ForgotPayPswActivity forgot = Robolectric.buildActivity(ForgotPayPswActivity.class, next(manage)).setup().get();
        type(forgot, R.id.edt_input_user_phone, PHONE);
        click(forgot, R.id.tv_get_phone_code);
        // Waits until the server has recorded a code for the phone, so it can be read back below.
        until(() -> server.lastCode(PHONE) != null);
        // "x" can never be the recorded code, so verification fails and the screen stays open.
        type(forgot, R.id.edt_phone_code, "x");
        click(forgot, R.id.tv_user_next);
        until(() -> "验证失败!".equals(ShadowToast.getTextOfLatestToast()));

        type(forgot, R.id.edt_phone_code, server.lastCode(PHONE));
        click(forgot, R.id.tv_user_next);
        // The correct code moves on to the reset screen, which is built from the intent
        // ForgotPayPswActivity started.
        ResetPayPswActivity reset = Robolectric.buildActivity(ResetPayPswActivity.class, next(forgot)).setup().get();
        type(reset, R.id.edt_pay_psw, "246800");
        type(reset, R.id.edt_pay_psw_again, "246800");
        click(reset, R.id.tv_user_submit);
        until(reset::isFinishing);
        assertEquals("支付密码修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(pin("246800"), user.get("Pin"));
    }
}
