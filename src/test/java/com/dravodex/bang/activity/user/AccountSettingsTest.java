/*
 * Drives the settings and account-safety screens against a BackendServer on port 18765. setUp
 * seeds one user through UserProfileTest.seedUser and stores that user's phone under userPhone in
 * SPUtil preferences. The map seedUser returns is the server's row, so each flow checks it
 * afterwards, e.g. Email or Phone, next to the values the screens save in preferences.
 * server.lastCode gives the last code sent to an address or phone; null shows that none was sent
 * there. Checks made before any request are asserted at once, while server-backed steps are
 * awaited with until on a toast, a visible section or isFinishing.
 */
package com.dravodex.bang.activity.user;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.user.UserProfileTest.dialogWith;
import static com.dravodex.bang.activity.user.UserProfileTest.seedUser;
import static com.dravodex.bang.activity.user.UserProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BackendServer;

/**
 * Settings and account safety against the backend stand-in: email, phone, login password,
 * feedback, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * Used both as the seeded phone and as the userPhone preference, so screens that show or send
     * to the current phone use it.
     */
    private static final String PHONE = "13800138000";
    private BackendServer server;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        user = seedUser(server, PHONE, "traveller", "abc123");
        SPUtil.put(RuntimeEnvironment.getApplication(), "userPhone", PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the email screen through SettingSafelyActivity.amendEmail with a null view and builds
     * it from the intent that call started, so any extras it sets are passed on.
     */
    private UserAmendEmailActivity emailScreen() {
        SettingSafelyActivity safely = Robolectric.buildActivity(SettingSafelyActivity.class).setup().get();
        safely.amendEmail(null);
        Intent intent = org.robolectric.Shadows.shadowOf(safely).getNextStartedActivity();
        return Robolectric.buildActivity(UserAmendEmailActivity.class, intent).setup().get();
    }

    @Test
    public void bindEmail() throws Exception {
        UserAmendEmailActivity email = emailScreen();
        // With no email bound, the title reads as the first-binding title.
        assertEquals("首次绑定邮箱", text(email, R.id.tv_title_name));
        type(email, R.id.edt_input_user_phone, "me@trip.cn");
        click(email, R.id.tv_get_phone_code);
        // Waits for the code to reach the server before typing it back.
        until(() -> server.lastCode("me@trip.cn") != null);
        type(email, R.id.edt_phone_code, server.lastCode("me@trip.cn"));
        click(email, R.id.tv_user_submit);
        until(email::isFinishing);
        assertEquals("me@trip.cn", user.get("Email"));
        // A successful bind writes the address both to the server row and to the Email preference.
        assertEquals("me@trip.cn", SPUtil.get(email, "Email", ""));
    }

    @Test
    public void changeEmailWithCodesToOldAndNew() throws Exception {
        // The old address is set on both the server row and the preference that the screen shows.
        user.put("Email", "old@trip.cn");
        SPUtil.put(RuntimeEnvironment.getApplication(), "Email", "old@trip.cn");
        UserAmendEmailActivity email = emailScreen();
        assertEquals("old@trip.cn", text(email, R.id.tv_user_change_phone));
        // the bound address itself gets its code (no "already bound" refusal) and is the one
        // checked, whatever the field holds
        type(email, R.id.edt_input_user_phone, "mine@trip.cn");
        click(email, R.id.tv_get_phone_code);
        until(() -> server.lastCode("old@trip.cn") != null);
        // The typed address gets no code in this first step.
        assertNull(server.lastCode("mine@trip.cn"));
        type(email, R.id.edt_phone_code, server.lastCode("old@trip.cn"));
        click(email, R.id.tv_user_submit);
        // After the old code checks out, the new-address section appears, with its own code button
        // and field.
        until(() -> email.findViewById(R.id.ly_check_new_phone).getVisibility() == View.VISIBLE);

        type(email, R.id.edt_input_user_phone, "new@trip.cn");
        click(email, R.id.tv_get_new_phone_code);
        until(() -> server.lastCode("new@trip.cn") != null);
        type(email, R.id.edt_new_phone_code, server.lastCode("new@trip.cn"));
        click(email, R.id.tv_user_submit);
        until(email::isFinishing);
        assertEquals("new@trip.cn", user.get("Email"));
    }

    @Test
    public void emailChecks() throws Exception {
        seedUser(server, "13900139000", "other", "abc123").put("Email", "taken@trip.cn");
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        UserAmendEmailActivity email = emailScreen();
        type(email, R.id.edt_input_user_phone, "not-an-email");
        click(email, R.id.tv_get_phone_code);
        // The format check runs before any request, so the toast is read at once.
        assertEquals("邮箱号码格式错误!", ShadowToast.getTextOfLatestToast());

        type(email, R.id.edt_input_user_phone, "taken@trip.cn");
        click(email, R.id.tv_get_phone_code);
        until(() -> "该邮箱已经被绑定过了!".equals(ShadowToast.getTextOfLatestToast()));
        // No code is sent to an address that is already bound.
        assertNull(server.lastCode("taken@trip.cn"));

        type(email, R.id.edt_input_user_phone, "me@trip.cn");
        click(email, R.id.tv_get_phone_code);
        until(() -> server.lastCode("me@trip.cn") != null);
        // The x prefix makes the code wrong: the screen stays open and no Email is saved.
        type(email, R.id.edt_phone_code, "x" + server.lastCode("me@trip.cn"));
        click(email, R.id.tv_user_submit);
        until(() -> "邮箱验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(email.isFinishing());
        assertNull(user.get("Email"));
    }

    @Test
    public void changePhoneWithCodesToOldAndNew() throws Exception {
        String newPhone = "13700137000";
        UserChangePhoneActivity change = Robolectric.buildActivity(UserChangePhoneActivity.class).setup().get();
        assertEquals(PHONE, text(change, R.id.tv_user_change_phone));
        type(change, R.id.edt_input_user_phone, "13600136000");
        click(change, R.id.tv_get_phone_code);
        until(() -> server.lastCode(PHONE) != null);
        assertNull(server.lastCode("13600136000"));
        type(change, R.id.edt_phone_code, "x" + server.lastCode(PHONE));
        click(change, R.id.tv_user_submit);
        // A wrong first code gives a toast and the screen waits for another try.
        until(() -> "手机验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.edt_phone_code, server.lastCode(PHONE));
        click(change, R.id.tv_user_submit);
        until(() -> change.findViewById(R.id.ly_check_new_phone).getVisibility() == View.VISIBLE);

        type(change, R.id.edt_input_user_phone, newPhone);
        click(change, R.id.tv_get_new_phone_code);
        until(() -> server.lastCode(newPhone) != null);
        type(change, R.id.edt_new_phone_code, server.lastCode(newPhone));
        click(change, R.id.tv_user_submit);
        until(change::isFinishing);
        assertEquals(newPhone, user.get("Phone"));
        assertEquals(newPhone, SPUtil.get(change, "userPhone", ""));
        // The new phone is saved with area code +86 next to it.
        assertEquals("+86", user.get("AreaCode"));
    }

    @Test
    public void changeLoginPasswordAndLogInWithIt() throws Exception {
        // the profile's load keeps the password hash that the screen checks the old password against
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Waits until the md5Psw preference equals the server row's Password field.
        until(() -> user.get("Password").equals(SPUtil.get(info, "md5Psw", "")));
        AmendLoginPswActivity amend = Robolectric.buildActivity(AmendLoginPswActivity.class).setup().get();
        // A wrong old password is refused locally, so the toast is read at once.
        type(amend, R.id.tv_amend_pay_old_psw, "abc124");
        type(amend, R.id.tv_amend_pay_new_psw, "new456");
        type(amend, R.id.tv_amend_pay_affirm_psw, "new456");
        click(amend, R.id.tv_user_submit);
        assertEquals("旧密码不正确!", ShadowToast.getTextOfLatestToast());

        type(amend, R.id.tv_amend_pay_old_psw, "abc123");
        // Mismatched new and confirm fields are refused with their own toast.
        type(amend, R.id.tv_amend_pay_affirm_psw, "new457");
        click(amend, R.id.tv_user_submit);
        assertEquals("两次密码输入不一致!", ShadowToast.getTextOfLatestToast());

        type(amend, R.id.tv_amend_pay_affirm_psw, "new456");
        click(amend, R.id.tv_user_submit);
        // On success the screen starts the login screen and shows its toast.
        Intent toLogin = next(amend);
        assertEquals("登录密码修改成功!", ShadowToast.getTextOfLatestToast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The login screen comes prefilled with the phone.
        assertEquals(PHONE, text(login, R.id.edt_user_account));
        // Log-in succeeds without typing, and mid then holds the user's Id.
        click(login, R.id.tv_user_login);
        until(login::isFinishing);
        assertEquals(user.get("Id"), SPUtil.get(login, "mid", ""));
    }

    @Test
    public void sendFeedback() throws Exception {
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // An empty message is refused before any request.
        click(feedback, R.id.tv_unload_problem);
        assertEquals("意见内容不能为空!", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edt_feedback_text, "希望增加更多线路");
        click(feedback, R.id.tv_unload_problem);
        until(feedback::isFinishing);
        // The text lands in the Content field of the feedback table's first row.
        assertEquals("希望增加更多线路", server.table("feedback").get(0).get("Content"));
    }

    @Test
    public void logOut() throws Exception {
        UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("退出登录", text(setting, R.id.tv_user_login_out));
        click(setting, R.id.tv_user_login_out);
        // The confirm dialog is found by its positive button and pressed.
        dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        assertTrue(setting.isFinishing());
        // After log-out the login preference is false and mid reads back as the empty string.
        assertEquals(false, SPUtil.get(setting, "login", true));
        assertEquals("", SPUtil.get(setting, "mid", ""));

        // A new settings screen now shows the log-in label in place of the log-out one.
        setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("立即登录", text(setting, R.id.tv_user_login_out));
    }
}
