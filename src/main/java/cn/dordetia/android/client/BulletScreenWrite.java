/*
 * Full-screen input sheet for writing one bullet-screen comment of at most 20 characters. onCreate
 * hides the system bars according to API level, caps the text length, and opens the keyboard after
 * half a second. Tapping send returns the text as the "content" extra with RESULT_OK; tapping the
 * blank area closes with no result. onResume watches layout changes and closes the sheet once the
 * keyboard goes away, ignoring the first few layouts.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BulletScreenWrite extends Activity implements View.OnClickListener {

    private FrameLayout blankLayout;
    private LinearLayout sendButton;
    private EditText input;
    private TextView maxNum;
    private int initialHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied on every version so content draws under the status bar; the API 21 branch adds
        // it again together with a transparent status bar color.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // before KitKat level, we have to hide status bar like this
        if (android.os.Build.VERSION.SDK_INT > 11 && android.os.Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // on KitKat level, we hide status bar and navigation bar like this
        else if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {//19
            View decorView = getWindow().getDecorView();
            // Immersive mode keeps the bars hidden while the user types, rather than letting a
            // touch bring them back.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // after lollipop level, we have to hide status bar like this
        if (Build.VERSION.SDK_INT >= 21) {
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.layout_bulletscreen_write);
        this.input = (EditText) findViewById(R.id.edit_bulletscreen);
        this.sendButton = (LinearLayout) findViewById(R.id.send);
        this.blankLayout = (FrameLayout) findViewById(R.id.blank_layout);
        this.maxNum = (TextView) findViewById(R.id.max_num);
        this.blankLayout.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);

        input.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the text as handed in before the change; afterTextChanged measures it to
                // decide whether to trim.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = input.getSelectionStart();
                selectionEnd = input.getSelectionEnd();
                // Within 20 characters, the counter shows how many remain, e.g. 15 typed shows 5.
                // Otherwise, text from one before the selection start up to the selection end is
                // deleted. With a collapsed cursor at 21, delete(20, 21) removes the last typed
                // character, and the cursor goes back to 20.
                if (temp.length() <= 20) {
                    maxNum.setText(String.valueOf(20 - s.length()));
                } else {
                    int cursor = selectionStart - 1;
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText runs this watcher again with the trimmed text, and that pass updates
                    // the counter.
                    input.setText(s);
                    input.setSelection(cursor);
                }
            }
        });
        // The keyboard is requested half a second after onCreate rather than immediately, once the
        // input view has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = ((InputMethodManager) input
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(input, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving through the blank area sets no result, so the caller receives
            // RESULT_CANCELED.
            case R.id.blank_layout:   //空白区域
                this.finish();
                break;

            case R.id.send:   //发送
                Intent intent = new Intent();
                intent.putExtra("content", input.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Layout callbacks to ignore: from 3, the counter reaches -1 after four callbacks, so the
     * keyboard check starts at the fifth.
     */
    private int skipFrames = 3;

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("lumin", "onresume");
        initialHeight = getWindow().getDecorView().getHeight();
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                if (skipFrames < 0) {
                    // A bottom of zero means no real layout yet, so that callback is skipped.
                    // Otherwise, when the visible frame reaches the view's bottom, nothing covers
                    // it and the sheet finishes. Example: bottom 1920 and r.bottom 1920 give 0 and
                    // finish; with the keyboard open r.bottom might be 1100, giving 820, and the
                    // sheet stays.
                    if (!(bottom == 0 || oldBottom == 0) && bottom - r.bottom <= 0) //check if the keyboard is disappeared.
                    {
                        Log.v("lumin", "");
                        finish();
                    } else {
                        Log.v("lumin", "");

                    }
                } else {
                    skipFrames--;
                    Log.v("lumin", "first--");
                }
            }
        });
    }

}
