/*
 * Shows a horizontally scrolling strip of text tabs, optionally with one remote icon placed before
 * a chosen tab, plus a line indicator under the selected tab. setTabs rebuilds the children and
 * gives each one an id equal to its child index. onClick then uses that id to recolor the tabs,
 * slide the indicator by setting its left margin, scroll the tab to the screen center and tell the
 * listener. setTab takes the same path by simulating a click, so setTabs must have run first and
 * set a listener.
 */
package cn.dordetia.android.client.view.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dordetia.android.client.R;
import cn.dordetia.android.client.util.ViewUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class TabLineView extends HorizontalScrollView implements View.OnClickListener {
    private Context context;
    private LinearLayout tabContainer;
    private View lineView;

    /**
     * Child index of the icon view. A negative value means no icon, and then every child is a
     * TextView.
     */
    private int iconIndex;
    private OnTabSelectedListener listener;

    /**
     * Used halved, in dp, to pull the indicator left of a tab's center in getTabOffset.
     */
    private int indicatorMarginDp = 18;

    public TabLineView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout, also for the one-argument constructor.
     */
    public TabLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_tab, this, true);
        tabContainer = (LinearLayout) findViewById(R.id.ly_tab);
        lineView = findViewById(R.id.line_view);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Rebuilds the strip. The tab at iconIndex is preceded by an icon view, so the icon sits
     * at child index iconIndex and every later text tab shifts by one.
     */
    public void setTabs(ArrayList<String> tabs, int iconIndex, String iconUrl,  OnTabSelectedListener listener) {
        this.listener = listener;
        this.iconIndex = iconIndex;
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int id = 0;
        tabContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // i is never negative here, so this branch runs only when iconIndex equals i.
            if (i >= 0 && iconIndex==i){
                final ImageView imageView = new ImageView(context);
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        int height = ViewUtils.dpToPx(24);
                        // Keeps the bitmap's aspect ratio at a height of 24 dp: a 200 by 100
                        // bitmap gets a width of twice the height.
                        int width = (int) (bitmap.getWidth() * 1.0 / bitmap.getHeight() * height);
                        imageView.setImageBitmap(bitmap);
                        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(width,height);
                        backParams.gravity = Gravity.CENTER_VERTICAL;
                        backParams.setMargins(0,ViewUtils.dpToPx(2),0,0);
                        imageView.setLayoutParams(backParams);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // keep a strong reference to the target while Picasso loads it
                tabContainer.setTag(target);
                Picasso.with(context).load(iconUrl).into(target);
                imageView.setOnClickListener(this);
                // Ids count up from 0 across icon and text views alike, so each id equals the
                // view's child index.
                imageView.setId(id++);
                tabContainer.addView(imageView);
            }
            TextView textView = new TextView(context);
            textView.setPadding(ViewUtils.dpToPx(15),0,ViewUtils.dpToPx(15),0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setTextColor(0xff999999);
            textView.setOnClickListener(this);
            textView.setId(id++);
            textView.setText(tabs.get(i));
            tabContainer.addView(textView, textParams);
            // The 500 ms delay lets the children be laid out so they have widths for getTabOffset.
            // This places the indicator at child 0 without coloring a tab or notifying the
            // listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveIndicator(0);
                }
            },500);
        }
    }

    public void setTab(int position) {
        // Goes through onClick, so position is a child index that counts the icon, and the
        // listener is called just as on a real tap.
        tabContainer.getChildAt(position).performClick();
    }

    private void moveIndicator(int position) {
        lineView.setVisibility(View.VISIBLE);
        // The cast requires lineView's parent to be a RelativeLayout. The indicator is placed by
        // its left margin alone.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineView
                .getLayoutParams();

        layoutParams.setMargins(getTabOffset(position), 0, 0, 0);
        lineView.setLayoutParams(layoutParams);
        lineView.invalidate();
    }

    private void scrollToTab(int position) {
        View v = tabContainer.getChildAt(position);
        int itemWidth = v.getWidth();
        int itemLeft = v.getLeft();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Example: with a 1080 px window, a tab at left 600 with width 200 scrolls to 600 - (540 -
        // 100) = 160, putting its center at the window center.
        int windowWidth = wm.getDefaultDisplay().getWidth();
        Log.v("aaaa", String.format("itemwidth %d, itemLeft %d, windowwidth %d, result %d",
                itemWidth, v.getLeft(), windowWidth, v.getLeft() - (windowWidth / 2 - itemWidth / 2)));
        // center the tab horizontally on screen
        smoothScrollTo(itemLeft - (windowWidth / 2 - itemWidth / 2), 0);
    }

    private int getTabOffset(int position) {
        int sum = 0;
        // Sums the widths of all children before position, then adds half of that child's width
        // less dpToPx(9). With widths 100 and 80, position 1 gives 100 + 40 - dpToPx(9).
        for (int i = 0; i <= position; i++) {
            if (i != position) {
                sum += tabContainer.getChildAt(i).getWidth();
            } else {
                sum += tabContainer.getChildAt(i).getWidth() / 2
                        - ViewUtils.dpToPx(indicatorMarginDp / 2);
            }
        }
        return sum;
    }

    @Override
    public void onClick(View v) {
        // Clearing every text color first leaves only the clicked tab highlighted.
        resetTabColors();
        // Child iconIndex is the icon, an ImageView. It is skipped before the TextView cast,
        // both here and in resetTabColors.
        if (v.getId() != iconIndex) {
            ((TextView) tabContainer.getChildAt(v.getId())).setTextColor(0xff30acff);
        }
        moveIndicator(v.getId());
        scrollToTab(v.getId());
        // listener must be set. It receives the clicked child index and the iconIndex that was
        // passed to setTabs.
        listener.onTabSelected(v.getId(),iconIndex);
    }

    private void resetTabColors() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (i != iconIndex) {
                ((TextView) tabContainer.getChildAt(i)).setTextColor(0xff999999);
            }
        }
    }


    public interface OnTabSelectedListener {
        void onTabSelected(int position, int iconIndex);
    }
}
