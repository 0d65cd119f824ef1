/*
 * Exercises both registration screens against the test server. The invitation-code screen sends
 * the device id given to setDeviceId together with the code typed into userNameEdit. The account
 * form checks its five fields locally, in a fixed order, before sending anything. Each form
 * attempt builds a fresh Activity_Register, fills the fields, clicks and reads the latest toast. A
 * request count of zero proves that the local checks stopped every bad attempt.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration with an invitation code, and registration with the account form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTestBase {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void invitationCodeRegistration() {
        setDeviceId("device-9");
        Activity_CodeRegister page = Robolectric.buildActivity(Activity_CodeRegister.class).setup().get();
        // An empty code is refused before any request, so the server count stays 0.
        page.findViewById(R.id.registerBtn).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        type(page, R.id.userNameEdit, "WRONG");
        page.findViewById(R.id.registerBtn).performClick();
        // An unknown code does reach the server and comes back invalid; the page stays open so the
        // user can try again.
        waitUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        server.addInvitationCode("TZ-9");
        type(page, R.id.userNameEdit, "TZ-9");
        page.findViewById(R.id.registerBtn).performClick();
        waitUntil(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isFinishing());
        // The server stores the device id set earlier against the new user.
        assertEquals("device-9", server.getUsers().get(0).deviceId);
    }

    /**
     * Returns the toast present right after the click, which is the local validation message. For
     * a valid form the server's reply comes later, so callers wait for it themselves.
     */
    private static String check(String user, String pwd, String phone, String mail, String nick) {
        Activity_Register page = Robolectric.buildActivity(Activity_Register.class).setup().get();
        type(page, R.id.userNameEdit, user);
        type(page, R.id.pwdEdit, pwd);
        type(page, R.id.phoneEdit, phone);
        type(page, R.id.emailEdit, mail);
        type(page, R.id.nikeNameEdit, nick);
        page.findViewById(R.id.registerBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formChecksStopTheRequestInOrder() {
        // Each step fills one more field correctly. For example, "12345" has 5 characters and
        // fails the six-character minimum, and "1390000" has 7 digits and fails the 11-digit rule.
        assertEquals("请填写账号", check("", "", "", "", ""));
        assertEquals("请填写密码", check("li", "", "", "", ""));
        assertEquals("密码最小6位", check("li", "12345", "", "", ""));
        assertEquals("请填写手机号", check("li", "123456", "", "", ""));
        assertEquals("请输入11位手机号", check("li", "123456", "1390000", "", ""));
        assertEquals("请输入邮箱", check("li", "123456", "13900000000", "", ""));
        assertEquals("请输入昵称", check("li", "123456", "13900000000", "li@tz.cn", ""));
        // None of the seven attempts reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void accountRegistrationAndTakenName() {
        check("li", "123456", "13900000000", "li@tz.cn", "小李");
        waitUntil(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("li", server.getUsers().get(0).userName);
        // A second form with the same account name but different other fields is rejected, and the
        // server keeps a single user.
        check("li", "654321", "13900000001", "li2@tz.cn", "老李");
        waitUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.getUsers().size());
    }
}
