/*
 * Robolectric tests for binding a phone number and a login password to an account that has a
 * WebChat id but no phone, against a local BackendServer on port 18765. setUp seeds that account,
 * stores its Id under "mid", opens the screen, types the phone, asks for a code and waits until
 * the server has recorded one, then types the new password. Each test then enters either the
 * recorded code or a wrong one and submits. On success the phone is saved both on the account and
 * in the preferences under "userPhone", and "md5Psw" holds the account's stored password.
 */
package com.dravodex.bang.activity.user;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dravodex.bang.R;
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

/**
 * Binding a phone (and a login password) to an account that has none, e.g. after a WeChat login.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPhoneNoneActivityTest {
    private static final String PHONE = "13800138000";
    private BackendServer server;
    private Map<String, Object> user;
    /**
     * Opened in setUp, so every test starts with the phone typed and a code already sent.
     */
    private SetPhoneNoneActivity screen;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        user = new HashMap<String, Object>();
        user.put("UserName", "wx");
        user.put("WebChat", "wx-1");
        server.insert("user", user);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        screen = Robolectric.buildActivity(SetPhoneNoneActivity.class).setup().get();
        type(screen, R.id.edt_input_user_phone, PHONE);
        click(screen, R.id.tv_get_phone_code);
        until(() -> server.lastCode(PHONE) != null);
        // Typed before either test runs, so the password check never decides which way a test
        // goes.
        type(screen, R.id.edt_new_pass_word, "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindPhone() throws Exception {
        type(screen, R.id.edt_phone_code, server.lastCode(PHONE));
        click(screen, R.id.tv_user_submit);
        until(screen::isFinishing);
        assertEquals(PHONE, user.get("Phone"));
        // The bound phone is also kept on the device under "userPhone".
        assertEquals(PHONE, SPUtil.get(screen, "userPhone", ""));
        // md5Psw holds the stored password hash, as AmendLoginPswActivity compares it
        assertEquals(user.get("Password"), SPUtil.get(screen, "md5Psw", ""));
    }

    @Test
    public void wrongCode() throws Exception {
        // Prefixing "x" makes the code wrong whatever the server sent.
        type(screen, R.id.edt_phone_code, "x" + server.lastCode(PHONE));
        click(screen, R.id.tv_user_submit);
        until(() -> "手机验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A refused code leaves the account without a phone.
        assertNull(user.get("Phone"));
    }
}
