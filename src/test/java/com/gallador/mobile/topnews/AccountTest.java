package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.ui.activity.AccountActivity;
import com.gallador.mobile.topnews.ui.activity.LoginMobileActivity;
import com.gallador.mobile.topnews.ui.activity.MobileCodePwdActivity;
import com.gallador.mobile.topnews.ui.activity.MobileInputActivity;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register by phone and forgot password; login, account and logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Login screen → 注册 → phone → SMS code (read from the server's log) and password → signed in. */
    @Test
    public void registerAndResetPassword() throws Exception {
        String phone = newPhone();
        MobileCodePwdActivity code = sendCode(open(login(), R.id.top_more_title, MobileInputActivity.class), phone, true);
        assertEquals("设置密码", title(code));
        // Once the countdown has run out (sped up here), 重新发送 sends a new code and counts down again.
        Field second = MobileCodePwdActivity.class.getDeclaredField("second");
        second.setAccessible(true);
        second.setInt(null, 1);
        Button resend = (Button) code.findViewById(R.id.resend_btn);
        assertTrue(TestSupport.waitFor(() -> "重新发送".equals(resend.getText().toString()), 5000));
        logCode(phone, () -> {
            resend.performClick();
            dialog("验证码发送成功!").findViewById(R.id.dialog_confirm).performClick();
        });
        TestSupport.settle(1500);
        assertNotEquals("重新发送", resend.getText().toString());
        submit(code, "pw1234");
        UserBean user = UserStatusUtil.getUser();
        assertEquals("1", user.getTokenType());
        assertEquals(phone, user.getMobile());
        // 注册成功! leads on to the account screen.
        Dialog done = dialog("注册成功!");
        done.findViewById(R.id.dialog_confirm).performClick();
        AccountActivity account = TestSupport.next(code, AccountActivity.class);
        assertEquals("手机号：" + phone, ((TextView) account.findViewById(R.id.account_phone)).getText().toString());

        // Forgot password: 忘记密码？ → the saved phone is filled in → code → new password.
        MobileInputActivity forgot = open(login(), R.id.forget_password, MobileInputActivity.class);
        assertEquals("找回密码", title(forgot));
        assertEquals(phone, ((EditText) forgot.findViewById(R.id.mobile_input)).getText().toString());
        TestSupport.shot(forgot, "forgot-phone");
        code = sendCode(forgot, phone, false);
        assertEquals("密码设置", title(code));
        submit(code, "pw5678");
        assertTrue(TestSupport.signIn(phone, "pw5678").isFinishing());
        assertFalse(TestSupport.signIn(phone, "pw1234").isFinishing());
    }

    /** The sign-up rules: the phone format, a registered phone, empty fields and a wrong code, for both types. */
    @Test
    public void phoneAndEmptyFieldChecks() throws Exception {
        MobileInputActivity register = Robolectric.buildActivity(MobileInputActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        assertEquals("请输入手机号！", next(register, ""));
        assertEquals("请输入正确的手机号！", next(register, "12800138000"));
        assertEquals("请输入正确的手机号！", next(register, "1380013800"));
        next(register, "13800138000");
        assertNotNull(waitDialog("手机号已被注册！"));
        MobileInputActivity forgot = Robolectric.buildActivity(MobileInputActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        assertEquals("请输入手机号!", next(forgot, ""));
        assertEquals("请输入正确的手机号!", next(forgot, "23800138000"));

        String[][] prompts = {{"请输入手机验证码!", "请输入密码!"}, {"请输入手机验证码！", "请输入密码！"}};
        for (int type = 1; type <= 2; type++) {
            MobileCodePwdActivity code = Robolectric.buildActivity(MobileCodePwdActivity.class,
                    new Intent().putExtra("type", type)).setup().get();
            assertEquals(prompts[type - 1][0], fill(code, "", "secret"));
            assertEquals(prompts[type - 1][1], fill(code, "123", ""));
        }
        MobileCodePwdActivity code = Robolectric.buildActivity(MobileCodePwdActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        fill(code, "abc", "secret");
        assertTrue(TestSupport.waitFor(() -> "请求失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("0", UserStatusUtil.getUser().getTokenType());
    }

    /** Account (nickname, signature), logout to an anonymous user, login checks and the saved user. */
    @Test
    public void accountLogoutAndLogin() throws Exception {
        String phone = newPhone();
        submit(sendCode(open(login(), R.id.top_more_title, MobileInputActivity.class), phone, true), "pw1234");

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        EditText nick = (EditText) account.findViewById(R.id.nick_input);
        assertEquals("用户" + phone.substring(7), nick.getText().toString());
        nick.setText(" ");
        account.findViewById(R.id.nick_btn).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        nick.setText("新兵小李");
        account.findViewById(R.id.nick_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> "新兵小李".equals(UserStatusUtil.getUser().getNickName()), 10000));
        ((EditText) account.findViewById(R.id.sign_input)).setText("天天看新闻");
        account.findViewById(R.id.sign_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> "天天看新闻".equals(UserStatusUtil.getUser().getSignature()), 10000));
        TestSupport.shot(account, "account");

        account.findViewById(R.id.logout_btn).performClick();
        dialog("确定要退出登录吗？").findViewById(R.id.dialog_confirm).performClick();
        assertTrue(TestSupport.waitFor(() -> account.isFinishing()
                && StringUtils.isNotEmpty(UserStatusUtil.getUser().getToken()), 10000));
        assertEquals("0", UserStatusUtil.getUser().getTokenType());

        LoginMobileActivity login = login();
        assertEquals("the saved phone is filled in", phone,
                ((EditText) login.findViewById(R.id.mobile_input)).getText().toString());
        TestSupport.shot(login, "login");
        login.findViewById(R.id.login_btn).performClick();
        dialog("请输入密码!");
        ((EditText) login.findViewById(R.id.mobile_input)).setText("");
        login.findViewById(R.id.login_btn).performClick();
        dialog("请输入手机号!");
        assertFalse(TestSupport.signIn(phone, "wrong").isFinishing());
        assertEquals("请求失败，手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // the password goes out over https alone: with no plain-http route, the login still goes through
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            assertTrue(TestSupport.signIn(phone, "pw1234").isFinishing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新兵小李", UserStatusUtil.getUser().getNickName());
        assertEquals("1", UserStatusUtil.getUser().getTokenType());
    }

    private static String newPhone() {
        return "15" + (100000000 + new Random().nextInt(899999999));
    }

    private static LoginMobileActivity login() {
        return Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
    }

    /** Taps the view and builds the screen it started. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        return TestSupport.next(from, type);
    }

    /** Types the phone, taps 下一步, and returns the message of the dialog that answers at once. */
    private static String next(MobileInputActivity input, String phone) {
        ((EditText) input.findViewById(R.id.mobile_input)).setText(phone);
        ShadowDialog.reset();
        input.findViewById(R.id.next_btn).performClick();
        return content(ShadowDialog.getLatestDialog());
    }

    private static String fill(MobileCodePwdActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.code_input)).setText(code);
        ((EditText) screen.findViewById(R.id.password_input)).setText(password);
        ShadowDialog.reset();
        screen.findViewById(R.id.next_btn).performClick();
        return content(ShadowDialog.getLatestDialog());
    }

    /**
     * Asks for the SMS code for phone and goes on to the code screen. The stand-in server sends no SMS: it prints
     * the code to its log (standard output), which is where the test reads it, as a user would read the SMS.
     */
    private MobileCodePwdActivity sendCode(MobileInputActivity input, String phone, boolean register) throws Exception {
        logCode(phone, () -> {
            next(input, phone);
            dialog(register ? "验证码发送成功!" : "短信发送成功！").findViewById(R.id.dialog_confirm).performClick();
        });
        MobileCodePwdActivity screen = TestSupport.next(input, MobileCodePwdActivity.class);
        TestSupport.shot(screen, register ? "code" : "forgot-code");
        return screen;
    }

    /** Runs the step with the server's log captured, and keeps the code it logged for phone. */
    private void logCode(String phone, Runnable step) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Pattern code = Pattern.compile("验证码 " + phone + ": (\\d+)");
        try {
            step.run();
            // A dialog with the same text may still show from the screen before, so the step can end before the server logs.
            TestSupport.waitFor(() -> code.matcher(new String(log.toByteArray(), StandardCharsets.UTF_8)).find(), 5000);
        } finally {
            System.setOut(out);
        }
        Matcher m = code.matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
        assertTrue("the server logged a code", m.find());
        smsCode = m.group(1);
    }

    private String smsCode;

    /** Enters the logged code and the password, taps 完成 and waits for the flow's own success dialog, the only one. */
    private void submit(MobileCodePwdActivity screen, String password) {
        boolean register = screen.getIntent().getIntExtra("type", 0) == 1;
        fill(screen, smsCode, password);
        assertNotNull(waitDialog(register ? "注册成功!" : "设置密码成功！"));
        assertNull(find(register ? "设置密码成功！" : "注册成功!"));
    }

    private static Dialog dialog(String text) {
        Dialog found = waitDialog(text);
        assertNotNull("dialog " + text, found);
        return found;
    }

    private static Dialog waitDialog(String text) {
        TestSupport.waitFor(() -> find(text) != null, 10000);
        return find(text);
    }

    private static Dialog find(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text.equals(content(d))) {
                return d;
            }
        }
        return null;
    }

    private static String content(Dialog dialog) {
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content);
        return text == null ? null : text.getText().toString();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }
}
