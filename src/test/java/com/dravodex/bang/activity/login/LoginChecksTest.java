/*
 * Checks the refusals the account screens show, before and after asking a BackendServer on port
 * 18765: empty fields, bad phone numbers and passwords, a wrong SMS code, and a phone or name
 * already taken. Each screen is built directly with open, fields are typed and a button clicked,
 * and toast waits for the expected text and then clears it. Within a test the order matters,
 * because each click is made only once the previous check is satisfied, so that it trips the next
 * one.
 */
package com.dravodex.bang.activity.login;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravodex.bang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The checks the account screens make before and after asking the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {
    /**
     * Shares the phone number with LoginFlowTest, whose seedUser makes the existing account in
     * phoneOrNameTaken.
     */
    private static final String PHONE = LoginFlowTest.PHONE;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * ShadowToast keeps reporting the last toast until reset. Without the reset, the second
     * "手机号码格式错误!" wait in badPhoneAndPassword would pass on the first toast.
     */
    private static void toast(String expected) throws Exception {
        until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * A null Intent builds the screen with its default launch Intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The set-password screen receives the phone inside a JSON extra, with a fixed code of
     * "123456".
     */
    private static Intent setPswIntent(String phone) {
        return new Intent().putExtra("json", "{\"Phone\":\"" + phone + "\"}").putExtra("code", "123456");
    }

    @Test
    public void emptyFields() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_user_login);
        toast("请输入您的手机号");
        type(login, R.id.edt_user_account, PHONE);
        click(login, R.id.tv_user_login);
        toast("请输入您的密码");

        RegisterActivity register = open(RegisterActivity.class, null);
        click(register, R.id.tv_get_phone_code);
        toast("手机号码为空!");
        type(register, R.id.edt_register_phone, PHONE);
        click(register, R.id.tv_user_register);
        toast("手机验证码为空!");

        RegisterSetPswActivity setPsw = open(RegisterSetPswActivity.class, setPswIntent(PHONE));
        click(setPsw, R.id.tv_user_login);
        // The agreement box is checked first, and only after it is ticked does the empty name get
        // reported.
        toast("请勾选服务于协议!");
        click(setPsw, R.id.cb_is_can_login);
        click(setPsw, R.id.tv_user_login);
        toast("用户名不能为空格或为空!");
    }

    @Test
    public void badPhoneAndPassword() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.edt_register_phone, "12345");
        click(register, R.id.tv_get_phone_code);
        toast("手机号码格式错误!");
        FindPassWordActivity find = open(FindPassWordActivity.class, null);
        type(find, R.id.edt_register_phone, "12345");
        click(find, R.id.tv_get_phone_code);
        toast("手机号码格式错误!");

        RegisterSetPswActivity setPsw = open(RegisterSetPswActivity.class, setPswIntent(PHONE));
        click(setPsw, R.id.cb_is_can_login);
        type(setPsw, R.id.tv_user_register_name, "traveller");
        type(setPsw, R.id.edt_user_register_psw, "abcdef");
        type(setPsw, R.id.edt_user_register_psw_2, "abcdef");
        click(setPsw, R.id.tv_user_login);
        // "abcdef" has no digit and is refused. Changing only the first field to "abc123" then
        // leaves the two entries different.
        toast("密码是由字母和数字组成的6-16个字符!");
        type(setPsw, R.id.edt_user_register_psw, "abc123");
        click(setPsw, R.id.tv_user_login);
        toast("两次密码输入不一致!");

        PassWordResetActivity reset = open(PassWordResetActivity.class, new Intent().putExtra("Id", "1"));
        type(reset, R.id.edt_user_new_psw, "abc123");
        type(reset, R.id.edt_user_new_psw2, "abc");
        click(reset, R.id.tv_user_login);
        // "abc" is shorter than 6 characters.
        toast("输入密码长度为6-16位!");
    }

    @Test
    public void wrongCode() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.edt_register_phone, PHONE);
        click(register, R.id.tv_get_phone_code);
        toast("短信验证码发送成功!");
        // The "x" prefix makes the real code from the server wrong, and the register screen must
        // not move on.
        type(register, R.id.edt_phone_code, "x" + server.lastCode(PHONE));
        click(register, R.id.tv_user_register);
        toast("验证码错误,请重新输入!");
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void phoneOrNameTaken() throws Exception {
        LoginFlowTest.seedUser(server, PHONE, "traveller", "abc123");
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.edt_register_phone, PHONE);
        click(register, R.id.tv_get_phone_code);
        toast("该用户已存在,无需再注册");
        // No code is sent for a phone that already has an account.
        assertNull(server.lastCode(PHONE));

        FindPassWordActivity find = open(FindPassWordActivity.class, null);
        type(find, R.id.edt_register_phone, "13900139000");
        click(find, R.id.tv_get_phone_code);
        toast("该手机号码或邮箱不存在!");

        // The phone is new but the name "traveller" is already used, so registration is refused
        // and the user table still holds only the seeded row.
        RegisterSetPswActivity setPsw = open(RegisterSetPswActivity.class, setPswIntent("13900139000"));
        click(setPsw, R.id.cb_is_can_login);
        type(setPsw, R.id.tv_user_register_name, "traveller");
        type(setPsw, R.id.edt_user_register_psw, "abc123");
        type(setPsw, R.id.edt_user_register_psw_2, "abc123");
        click(setPsw, R.id.tv_user_login);
        toast("用户名已被注册!");
        assertEquals(1, server.table("user").size());
    }
}
