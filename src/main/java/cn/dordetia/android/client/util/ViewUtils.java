/*
 * Android helpers for pixel conversion, generic parse types, phone number checks, view layout and
 * keyboard hiding; setViewSize converts its arguments through dpToPx, while setViewPosition writes
 * raw values.
 */
package cn.dordetia.android.client.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.dordetia.android.client.App;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ViewUtils {

    public static int dpToPx(float dp) {
        return dpToPx(App.getInstance(), dp);
	}

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns an ad hoc ParameterizedType, such as ArrayList<Barrage> for BarrageListApi, so a
     * parser sees the element type; the owner type is null.
     */
    public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }
            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public static boolean isPhoneNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // matches needs the whole string to fit: 11 digits, a leading 1, then 3 to 9; 13812345678
        // passes, 12812345678 fails.
        return value.matches("[1][3456789]\\d{9}");
    }

    public static void setViewSize(View v, int width, int height) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // width and height count as dp; negative constants are scaled too, so -1 at density 3
        // becomes (int) -2.5, that is -2.
        layoutParams.width = dpToPx(App.getInstance(), width);
        layoutParams.height = dpToPx(App.getInstance(), height);
        v.setLayoutParams(layoutParams);
    }

    public static void setViewPosition(View v, int l, int t, int r, int b) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        try {
            // getDeclaredField searches only the runtime class of the params, not its parents, and
            // throws NoSuchFieldException when a field is absent, jumping to the catch with
            // earlier fields already set and setLayoutParams skipped.
            Field field = layoutParams.getClass().getDeclaredField("left");
            if (field != null) {
                field.setAccessible(true);
                field.set(layoutParams, l);
            }
            field = layoutParams.getClass().getDeclaredField("top");
            if (field != null) {
                field.setAccessible(true);
                field.set(layoutParams, t);
            }
            field = layoutParams.getClass().getDeclaredField("right");
            if (field != null) {
                field.setAccessible(true);
                field.set(layoutParams, r);
            }
            field = layoutParams.getClass().getDeclaredField("bottom");
            if (field != null) {
                field.setAccessible(true);
                field.set(layoutParams, b);
            }
            v.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // Nothing happens unless a view has focus and has a window token.
        if (focusView != null) {
            IBinder token = focusView.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }
}
