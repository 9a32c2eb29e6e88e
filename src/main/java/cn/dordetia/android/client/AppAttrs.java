package cn.dordetia.android.client;

/**
 * Attribute sets read by the app's custom views, handed on from the generated R.styleable.
 */
public final class AppAttrs {

    public static final class StyleableIds {
        public static final int[] MyViewPager = R.styleable.MyViewPager;
    }
}
