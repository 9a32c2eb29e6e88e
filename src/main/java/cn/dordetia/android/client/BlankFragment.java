/*
 * Shows a blank placeholder page whose refresh label forwards taps to a RetryListener supplied by
 * the host.
 */
package cn.dordetia.android.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BlankFragment extends android.support.v4.app.Fragment {

	private TextView refreshView;

	private RetryListener retryListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 无网络点击刷新那部分
		View view = inflater.inflate(R.layout.layout_blank, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The label exists only once the view is inflated; a listener must be set through
		// setRetryListener before the first tap, because the click handler calls it directly.
		refreshView = (TextView) view.findViewById(R.id.refresh_blank);
		refreshView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retryListener.onRetry();
			}
		});
	}

	public void setRetryListener(RetryListener listener) {
		this.retryListener = listener;
	}

	public interface RetryListener {

		public void onRetry();
	}
}
