/*
 * Feedback form that sends a message and a contact email to the server. On submit, both fields
 * must be filled, then the email must match the pattern. The message is then sent with the saved
 * account's id. Success closes the screen; an error shows the server's message and keeps the form
 * open for another try.
 */
package cn.dordetia.android.client;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dordetia.android.client.api.FeedbackRequest;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    private EditText emailInput;
    private EditText feedbackText;
    private Button submitButton;

    private AccountManager userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTitleEnabled(true);
        super.setContentView(getLayoutInflater().inflate(R.layout.activity_feed_back, null, false), null);
        setTitle2("");


        userSession = AccountManager.getInstance();

        feedbackText = (EditText) findViewById(R.id.feed_back_text);
        emailInput = (EditText) findViewById(R.id.feed_back_email);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);  //email类型
        submitButton = (Button) findViewById(R.id.feed_back_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(feedbackText.getText().toString()) || TextUtils.isEmpty(emailInput.getText().toString())) {
                    Toast.makeText(FeedBackActivity.this, "", Toast.LENGTH_SHORT).show();
                } else {
                    if (isValidEmail(emailInput.getText().toString()) == false) {
                        Toast.makeText(FeedBackActivity.this, "", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Requires a saved account, since its id is read with no null check.
                    FeedbackRequest.submitFeedback(userSession.loadAccount().id, emailInput.getText().toString(), feedbackText.getText().toString(), new ResultCallback<Void>() {
                        @Override
                        public void onError(ApiClient client, ApiError error) {
                            Toast.makeText(FeedBackActivity.this, error.message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ApiClient client, Void result) {
                            Toast.makeText(FeedBackActivity.this, "", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }


    public static boolean isValidEmail(String email) {    // 输入的邮箱格式验证
        final String format = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
        if (TextUtils.isEmpty(format)) return false;
        return email.matches(format);
    }

}
