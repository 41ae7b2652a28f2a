/*
 * Switches which fragment fills a container in the given activity, building one platform
 * FragmentTransaction per call. It either replaces the container's content, or hides the
 * previously shown fragment and then adds or re-shows the new one. It remembers that fragment as
 * the current one for the next call.
 */
package com.rensavex.core.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.rensavex.common.util.LogUtil;

// sdk内部的fragment管理器
public class FragmentNavigator {

	private static final String TAG = LogUtil
			.prefixTag("CwFragmentManager");

	private Activity activity;
	// 当前显示的fragment
	private BaseFragment currentFragment;

	public FragmentNavigator(Activity activity) {
		this.activity = activity;
	}

	// 显示fragment
	public void showFragment(BaseFragment fragment, int containerViewId, String tag,
							 boolean replace, boolean addToBackStack) {
		if (activity == null || fragment == null) {
			return;
		}

		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

		if (replace) { // 替换已有的fragment
			transaction.replace(containerViewId, fragment, tag);
		} else {
			// 未添加到Activity中
			if (!fragment.isAdded()) {
				// 隐藏当前页面
				if (currentFragment != null) {
					transaction.hide(currentFragment);
				}
				// 添加到Activity中
				transaction.add(containerViewId, fragment, tag);
			} else {
				// 隐藏当前页面
				if (currentFragment != null) {
					transaction.hide(currentFragment);
				}
				// 显示需要显示的页面
				transaction.show(fragment);
			}
		}

		if (addToBackStack) {
			transaction.addToBackStack(null);
		}

		// currentFragment is set after commit in every branch, including replace, so the next
		// non-replace call hides this fragment.
		transaction.commit();

		// 更新当前显示的fragment
		currentFragment = fragment;
	}
}
