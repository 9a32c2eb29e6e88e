/*
 * Robolectric tests that drive LoginActivity, RegisterActivity and ResetPassword through their
 * views, on top of AppHarness and its server object. Each test seeds users with server.addUser and
 * types into fields. It clicks buttons and waits with waitUntil for answers that arrive later.
 * Finally it checks the inline error views, toasts or dialogs, the account saved by
 * AccountManager, the passwords the server holds, and which activity was started next.
 */
package cn.dordetia.android.client;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dordetia.android.client.manager.AccountManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset the password. */
public class AccountJobsTest extends AppHarness {

    @Test
    public void loginWithPhoneAndPasswordSavesAccountAndOpensHome() {
        String phone = newPhone();
        server.addUser(phone, "secret1", "n");
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        click(login.findViewById(R.id.login));
        // The login answer arrives later, so the test waits for the activity to finish before
        // looking at what it started.
        waitUntil(login::isFinishing);
        nextStarted(HomeActivity.class);
        // A successful login saves the account with the phone as its user.
        assertEquals(phone, AccountManager.getInstance().loadAccount().getUser());
    }

    @Test
    public void loginChecksInputInOrder() {
        LoginActivity login = launch(LoginActivity.class);
        TextView wrongPhone = login.findViewById(R.id.wrong_desc);
        TextView wrongPassword = login.findViewById(R.id.wrong_password);
        ((EditText) login.findViewById(R.id.phone_num)).setText("123");
        ((EditText) login.findViewById(R.id.password)).setText("abc");
        // Phone "123" and the three-character password are both bad, yet the password message is
        // what is checked, so the password is validated first.
        click(login.findViewById(R.id.login));
        assertEquals(View.VISIBLE, wrongPassword.getVisibility());
        assertEquals("密码长度不能小于6", wrongPassword.getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("abcdef");
        click(login.findViewById(R.id.login));
        // Once the password passes, the phone check is reached and shows its message.
        assertEquals("手机号码格式不正确，请确认输入", wrongPhone.getText().toString());
        // settle lets pending work run, so the null account shows that no login went through.
        settle();
        assertNull(AccountManager.getInstance().loadAccount());
    }

    @Test
    public void registerChecksPhoneSendsCodeMakesAccountAndOpensHome() {
        String taken = newPhone();
        server.addUser(taken, "secret1", "n");
        RegisterActivity register = launch(RegisterActivity.class);
        EditText phone = register.findViewById(R.id.input_phone);
        View next = register.findViewById(R.id.reset_button);
        phone.setText(taken);
        // A phone the server already knows is refused with a dialog instead of moving on.
        click(next);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已注册", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        click(dialog.findViewById(R.id.dialog_cancel));

        String fresh = newPhone();
        phone.setText(fresh);
        click(next);
        // The password layout appearing marks the step after the phone has been accepted.
        waitUntil(() -> register.findViewById(R.id.password_ly).isShown());
        ((EditText) register.findViewById(R.id.input_code)).setText(server.lastCode(fresh));
        ((EditText) register.findViewById(R.id.input_password)).setText("secret2");
        // The same button now submits the code and password.
        click(next);
        waitUntil(register::isFinishing);
        nextStarted(HomeActivity.class);
        assertEquals(fresh, AccountManager.getInstance().loadAccount().getUser());
        // Registration stores the chosen password on the server.
        assertEquals("secret2", server.user(fresh).password);
    }

    @Test
    public void registerRefusesBadPhoneShortPasswordEmptyOrWrongCode() {
        RegisterActivity register = launch(RegisterActivity.class);
        EditText phone = register.findViewById(R.id.input_phone);
        EditText code = register.findViewById(R.id.input_code);
        EditText password = register.findViewById(R.id.input_password);
        TextView wrongPhone = register.findViewById(R.id.wrong_desc);
        View next = register.findViewById(R.id.reset_button);
        // An empty phone and "12345678901" are both refused inline with the same message.
        for (String bad : new String[]{"", "12345678901"}) {
            phone.setText(bad);
            click(next);
            assertEquals(View.VISIBLE, wrongPhone.getVisibility());
            assertEquals("手机号码为空或者格式有误", wrongPhone.getText().toString());
        }
        String fresh = newPhone();
        phone.setText(fresh);
        click(next);
        waitUntil(() -> register.findViewById(R.id.password_ly).isShown());
        code.setText("1");
        // Five characters is one short of the six the message requires.
        password.setText("12345");
        click(next);
        assertEquals("密码不能为空并且密码长度要大于等于6", shown(register, R.id.wrong_pwd));
        code.setText("");
        password.setText("secret2");
        click(next);
        assertEquals("验证码不能为空", shown(register, R.id.wrong_code));
        // The code is picked to differ from the last one sent: "111111" if that was "000000",
        // otherwise "000000".
        code.setText(server.lastCode(fresh).equals("000000") ? "111111" : "000000");
        click(next);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        // After a wrong code, no user is made and no account is saved.
        assertNull(server.user(fresh));
        assertNull(AccountManager.getInstance().loadAccount());
    }

    @Test
    public void resetPasswordWithSmsCodeChangesItOnServerAndOpensLogin() {
        String phone = newPhone();
        server.addUser(phone, "oldpass", "n");
        ResetPassword reset = launch(ResetPassword.class);
        ((EditText) reset.findViewById(R.id.input_phone)).setText(phone);
        click(reset.findViewById(R.id.get_code));
        // The test waits for the server to hold a code for this phone before typing it in.
        waitUntil(() -> server.lastCode(phone) != null);
        ((EditText) reset.findViewById(R.id.input_code)).setText(server.lastCode(phone));
        ((EditText) reset.findViewById(R.id.reset_password)).setText("newpass");
        click(reset.findViewById(R.id.reset_button));
        // The test waits for any activity start, then nextStarted checks that it is LoginActivity.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextStarted(LoginActivity.class);
        assertEquals("newpass", server.user(phone).password);
    }

    @Test
    public void resetChecksPhoneCodePasswordInOrderAndShowsServerRefusals() {
        String phone = newPhone();
        server.addUser(phone, "oldpass", "n");
        ResetPassword reset = launch(ResetPassword.class);
        EditText phoneInput = reset.findViewById(R.id.input_phone);
        EditText code = reset.findViewById(R.id.input_code);
        EditText password = reset.findViewById(R.id.reset_password);
        View getCode = reset.findViewById(R.id.get_code);
        View send = reset.findViewById(R.id.reset_button);
        click(getCode);
        // With an empty phone, the refusal is a toast and no server request is sent.
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
        phoneInput.setText("1391234567");
        click(getCode);
        // A ten-digit phone is refused with a different toast.
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
        phoneInput.setText(newPhone());
        click(getCode);
        // An unknown phone is refused only after the server answers.
        waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        code.setText("1");
        password.setText("newpass");
        phoneInput.setText("");
        click(send);
        // The send checks run in order: phone, then code, then password. Each test input fixes the
        // earlier fields.
        assertEquals("手机号码为空或者格式不正确", shown(reset, R.id.wrong_pwd));
        phoneInput.setText(phone);
        code.setText("");
        click(send);
        assertEquals("验证码为空", shown(reset, R.id.wrong_code));
        code.setText("1");
        password.setText("12345");
        click(send);
        assertEquals("重置密码为空或者密码长度小于6", shown(reset, R.id.wrong_reset));

        // A code is requested again for the registered phone, so the wrong-code case reaches the
        // server.
        click(getCode);
        waitUntil(() -> server.lastCode(phone) != null);
        code.setText(server.lastCode(phone).equals("000000") ? "111111" : "000000");
        password.setText("newpass");
        click(send);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("oldpass", server.user(phone).password);
        // A refused reset keeps the old password and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** The text of an inline error view, checked to be shown. */
    private static String shown(android.app.Activity activity, int id) {
        TextView error = activity.findViewById(id);
        // The visibility is asserted first, so a hidden leftover message fails the check.
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }
}
