/*
 * Edits a nickname passed in as the "name" extra and returns the current text to the caller with
 * result code 1. currentName is set from the prefilled text and then updated by the text watcher
 * on every edit. The save action and the back action both return that value, so the caller
 * receives the edited text either way. The save label starts grey and turns blue on the first
 * edit, and the clear icon follows whether the field holds text.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.dordetia.android.client.util.ViewUtils;

public class NameChangeActivity extends BaseActivity {
    private EditText nameInput;
    private ImageView clearButton;
    private String currentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleEnabled(true);
        View contentView = getLayoutInflater().inflate(R.layout.layout_name_change, null, false);
        super.setContentView(contentView, null);
        setTitle2("修改昵称");
        setRightText("保存");
        setRightTextColor(0xff999999); // 灰色
        nameInput = findViewById(R.id.edit_name);
        clearButton = findViewById(R.id.cancel);
        // 初始显示用户原本的昵称
        if (getIntent().getStringExtra("name") != null) {
            // The field is filled before the watcher is attached, so the initial nickname neither
            // turns the save label blue nor counts as an edit.
            nameInput.setText(getIntent().getStringExtra("name"));
            clearButton.setVisibility(View.VISIBLE);
        }
        currentName = nameInput.getText().toString();
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires for every change, including clearing, so save stays blue once anything has
                // changed.
                setRightTextColor(0xff33bcee); // 蓝色
                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 内容为空时隐藏删除键
                if (nameInput.getText() == null || nameInput.getText().length() == 0) {
                    // onTextChanged has just shown the icon, so this check hides it again when the
                    // edit left the field empty.
                    clearButton.setVisibility(View.GONE);
                }
                currentName = nameInput.getText().toString();
            }
        });
        // 清空
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        nameInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (nameInput != null) {
            // Showing the keyboard is deferred by 100 ms, until after onCreate returns, and focus
            // is requested again just before the keyboard is shown.
            nameInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nameInput.requestFocus();
                    inputMethodManager.showSoftInput(nameInput, 0);
                }
            }, 100);
        } else {
            ViewUtils.hideKeyboard(this);
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent();
        setResult(1, intent.putExtra("name", currentName));
        finish();
    }

    @Override
    public void onBackClick() {
        // The result is set before the base handler runs, so it is in place if that handler
        // finishes the activity. Example: opened with "Tom" and edited to "Tomm", pressing back
        // returns "Tomm".
        setResult(1, new Intent().putExtra("name", currentName));
        super.onBackClick();
    }
}
