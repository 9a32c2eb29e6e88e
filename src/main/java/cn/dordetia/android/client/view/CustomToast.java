/*
 * Wraps a short Toast, centered on screen, whose view is a custom layout showing the given
 * message; the constructor builds it and show displays it.
 */
package cn.dordetia.android.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.R;

public class CustomToast {

    private Toast toast;

    public CustomToast(Context ctx, String msg) {
        // Inflated without a parent, so the root layout params in the layout file are not applied.
        View toastView = LayoutInflater.from(ctx).inflate(R.layout.layout_toast_view, null);

        ImageView icon = (ImageView) toastView.findViewById(R.id.right_icon);

        TextView textView = (TextView) toastView.findViewById(R.id.toast_text);

        textView.setText(msg);

        if (toast != null) {
            toast.cancel();
        }

        toast = new Toast(ctx);

        toast.setDuration(Toast.LENGTH_SHORT);

        toast.setView(toastView);

        toast.setGravity(Gravity.CENTER, 0, 0);

    }

    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

}
