/*
 * Wraps a subclass's content view in one of two outer layouts, one with a title bar and one
 * without, chosen by the titleEnabled flag. A subclass must call setTitleEnabled before
 * setContentView(View, LayoutParams), because that call both picks the layout and, only when the
 * flag is true, looks up the back button, title text, right text, right image and bar views. The
 * title setters work on those looked-up views. Taps on the back and right controls go to
 * onBackClick and onRightClick, which subclasses override.
 */
package cn.dordetia.android.client;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// 基础Activity，下面有若干标题栏View的set方法和click方法
public class BaseActivity extends android.support.v4.app.FragmentActivity
		implements DialogInterface.OnCancelListener, View.OnClickListener {

	private TextView rightHeadText;
	private ImageView rightImage;
	private TextView titleText;
	private ImageView backButton;
	private RelativeLayout titleBar;
	private boolean titleEnabled;

	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCancel(DialogInterface dialog) {// dialog取消回调
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		// The outer layout is inflated first with no parent; the caller's view is then nested
		// inside its content container instead of becoming the window content itself.
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(getLayoutId(), null);// title层级别

		if (view != null) {//设置content层级别
			ViewGroup contentView = (ViewGroup) titleView.findViewById(R.id.content);
			// With no params the view fills the content container in both directions;
			// VipPayActivity passes null and gets this case.
			if (params == null) {
				contentView.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				contentView.addView(view, params);
			}
		}
		// The wrapper becomes the window content, so the activity's findViewById reaches both the
		// title views and the caller's views.
		super.setContentView(titleView);

		// The title views are looked up only here; with the title disabled they stay null, so
		// setTitle2 and the right-side setters need the title enabled.
		if (isTitleEnabled()) {//title标题层级别
			backButton = (ImageView) titleView.findViewById(R.id.back);
			titleText = (TextView) titleView.findViewById(R.id.title);
			rightHeadText = (TextView) titleView.findViewById(R.id.right_head);
			rightImage = (ImageView) titleView.findViewById(R.id.right_img);
			titleBar = (RelativeLayout) titleView.findViewById(R.id.title_bg);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackClick();
				}
			});
		}
	}

	public void setTitle2(String title) {
		titleText.setText(title);
	}

	/**
	 * Default back behaviour closes the screen; subclasses can override it.
	 */
	public void onBackClick() {
		finish();
	}

	/**
	 * Each call attaches a new listener that forwards the tap to onRightClick, the same hook
	 * setRightImage uses.
	 */
	public void setRightText(String text) {
		rightHeadText.setText(text);
		rightHeadText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRightClick();
			}
		});
	}

	public void setRightImage(int resId) {
		rightImage.setImageResource(resId);
		rightImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRightClick();
			}
		});
	}

	public void setRightTextColor(int color) {
		rightHeadText.setTextColor(color);
	}

	/**
	 * Empty hook for taps on the right-hand title controls; VipPayActivity overrides it to show a
	 * dialog.
	 */
	public void onRightClick() {
	}

	/**
	 * Read only while setContentView runs, so changing the flag afterwards does not change a
	 * layout already set.
	 */
	private int getLayoutId() {
		return isTitleEnabled() ? R.layout.activity : R.layout.activity_no_title;
	}

	public void setTitleEnabled(boolean titleEnabled) {
		this.titleEnabled = titleEnabled;
	}

	public boolean isTitleEnabled() {
		return titleEnabled;
	}
}
