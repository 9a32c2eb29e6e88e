package cn.dordetia.android.client;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dordetia.android.client.manager.AccountManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs 3 to 5: log in, register, reset the password. */
public class AccountJobsTest extends AppHarness {

    @Test
    public void loginWithPhoneAndPasswordSavesAccountAndOpensHome() {
        String phone = newPhone();
        server.addUser(phone, "secret1", "n");
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        nextStarted(HomeActivity.class);
        assertEquals(phone, AccountManager.getInstance().loadAccount().getUser());
    }

    @Test
    public void loginChecksInputInOrder() {
        LoginActivity login = launch(LoginActivity.class);
        TextView wrongPhone = login.findViewById(R.id.wrong_desc);
        TextView wrongPassword = login.findViewById(R.id.wrong_password);
        ((EditText) login.findViewById(R.id.phone_num)).setText("123");
        ((EditText) login.findViewById(R.id.password)).setText("abc");
        click(login.findViewById(R.id.login));
        assertEquals(View.VISIBLE, wrongPassword.getVisibility());
        assertEquals("密码长度不能小于6", wrongPassword.getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("abcdef");
        click(login.findViewById(R.id.login));
        assertEquals("手机号码格式不正确，请确认输入", wrongPhone.getText().toString());
        settle();
        assertNull(AccountManager.getInstance().loadAccount());
    }
}
