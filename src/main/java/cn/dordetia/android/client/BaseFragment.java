/*
 * Platform Fragment that accepts dialog-cancel callbacks and ignores them.
 */
package cn.dordetia.android.client;

import android.app.Fragment;
import android.content.DialogInterface;

public class BaseFragment extends Fragment implements android.content.DialogInterface.OnCancelListener {

	private boolean loaded = false;

	public void onCancel(DialogInterface dialog) {

	}
}
