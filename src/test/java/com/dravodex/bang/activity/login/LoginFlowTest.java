/*
 * Runs the account flows end to end against a BackendServer on port 18765, started and stopped
 * around each test: registering with an SMS code and a password, logging in, recovering a
 * password, third-party login, picking a country code, and the login screen's links and back
 * behaviour. SMS codes are read back from the server with lastCode. Each screen is built from the
 * Intent the previous one started, so the flows follow the app's own order. Success is judged from
 * the server's user table and from what SPUtil holds under keys such as "mid".
 */
package com.dravodex.bang.activity.login;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.user.CountryCodeActivity;
import com.dravodex.bang.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/**
 * The account jobs end to end against the backend stand-in: register, log in, reset the
 * password, third-party login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Also read by LoginChecksTest.
     */
    static final String PHONE = "13800138000";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user registered straight on the stand-in. */
    static Map<String, Object> seedUser(BackendServer server, String phone, String name, String password) {
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("Phone", phone);
        user.put("UserName", name);
        user.put("Password", password);
        return server.insert("user", user);
    }

    @Test
    public void registerNewUser() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_register_phone, PHONE);
        click(register, R.id.tv_get_phone_code);
        // The code is sent asynchronously; it is read only once the server has recorded one for
        // the phone.
        until(() -> server.lastCode(PHONE) != null);
        type(register, R.id.edt_phone_code, server.lastCode(PHONE));
        click(register, R.id.tv_user_register);

        RegisterSetPswActivity setPsw = Robolectric.buildActivity(RegisterSetPswActivity.class, next(register)).setup().get();
        type(setPsw, R.id.tv_user_register_name, "traveller");
        type(setPsw, R.id.edt_user_register_psw, "abc123");
        type(setPsw, R.id.edt_user_register_psw_2, "abc123");
        // The agreement box must be ticked, or the set-password screen refuses to register.
        click(setPsw, R.id.cb_is_can_login);
        click(setPsw, R.id.tv_user_login);
        Intent toLogin = next(setPsw);
        Map<String, Object> user = BackendServer.find(server.table("user"), "Phone", PHONE);
        assertEquals("traveller", user.get("UserName"));

        // LoginActivity comes up with phone and password filled in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.edt_user_account)).getText().toString());
        // Nothing is typed here: the login relies on the phone and password carried in from
        // registration.
        click(login, R.id.tv_user_login);
        until(login::isFinishing);
        // A successful login stores the user's Id under both "mid" and "alib_uid".
        assertEquals(user.get("Id"), SPUtil.get(login, "mid", ""));
        assertEquals(user.get("Id"), SPUtil.get(login, "alib_uid", ""));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        seedUser(server, PHONE, "traveller", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_account, PHONE);
        type(login, R.id.edt_user_password, "abc124");
        click(login, R.id.tv_user_login);
        until(() -> "用户名或密码不正确,登录失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After a refused login, the "login" flag stays false.
        assertEquals(false, SPUtil.get(login, "login", false));
    }

    @Test
    public void findAndResetPassword() throws Exception {
        Map<String, Object> user = seedUser(server, PHONE, "traveller", "abc123");
        FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
        type(find, R.id.edt_register_phone, PHONE);
        click(find, R.id.tv_get_phone_code);
        until(() -> server.lastCode(PHONE) != null);
        type(find, R.id.edt_phone_code, server.lastCode(PHONE));
        click(find, R.id.tv_user_register);
        Intent toReset = next(find);
        // The reset screen is told which user to change through the Id extra.
        assertEquals(user.get("Id"), toReset.getStringExtra("Id"));

        PassWordResetActivity reset = Robolectric.buildActivity(PassWordResetActivity.class, toReset).setup().get();
        type(reset, R.id.edt_user_new_psw, "new456");
        type(reset, R.id.edt_user_new_psw2, "new456");
        click(reset, R.id.tv_user_login);
        Intent toLogin = next(reset);
        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.edt_user_account, PHONE);
        type(login, R.id.edt_user_password, "new456");
        click(login, R.id.tv_user_login);
        until(login::isFinishing);
        assertEquals(user.get("Id"), SPUtil.get(login, "mid", ""));
    }

    @Test
    public void thirdPartyLoginCreatesTheAccountOnce() throws Exception {
        // Two logins in a row with the same third-party account. The second must reuse the first
        // user, so the table ends with one row with WebChat set.
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.iv_weixin_login);
            until(login::isFinishing);
            assertEquals(server.table("user").get(0).get("Id"), SPUtil.get(login, "mid", ""));
        }
        assertEquals(1, server.table("user").size());
        assertEquals("wechat login", true, server.table("user").get(0).get("WebChat") != null);

        // a result that comes back before any third-party login began (a recreated screen)
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A result with request code 1 that arrives before any third-party login began must leave
        // the screen open.
        login.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void pickCountryCode() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tv_choose_country_code);
        Intent picker = shadowOf(register).getNextStartedActivity();
        assertEquals(CountryCodeActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is delivered with code 59 and name and code extras, and the chosen
        // "+852" is shown.
        shadowOf(register).receiveResult(picker, 59, new Intent().putExtra("name", "香港").putExtra("code", "+852"));
        assertEquals("+852", ((TextView) register.findViewById(R.id.tv_country_code)).getText().toString());
    }

    @Test
    public void linksAndBack() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_forgot_password);
        assertEquals(FindPassWordActivity.class.getName(), next(login).getComponent().getClassName());
        // Opening the forgot-password link also finishes the login screen.
        assertTrue(login.isFinishing());

        // back with type "finishAll" (after a password change) closes every screen
        RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", "finishAll")).setup().get();
        login.onBackPressed();
        assertTrue(other.isFinishing() && login.isFinishing());
    }
}
