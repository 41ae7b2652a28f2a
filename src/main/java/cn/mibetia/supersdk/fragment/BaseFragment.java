/*
 * Base for the SDK's fragments: it ties each fragment to a hosting activity that must implement
 * BackHandledInterface, reports the fragment to that host whenever it starts or is shown again,
 * and offers helpers for fragment switching, toasts, the keyboard, closing or exiting, and
 * resource lookup by name through ResourceUtil. Most helpers call getActivity(), so they need the
 * fragment to be attached. Subclasses supply getFragmentId, which becomes the fragment tag, and
 * handleBackPressed.
 */
package cn.mibetia.supersdk.fragment;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.mibetia.supersdk.openinternal.SuperSdkUtil;
import cn.mibetia.supersdk.util.ResourceUtil;

/**
 * Fragment基础类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 返回键处理程序
	 */
	protected BackHandledInterface backHandler;

	/**
	 * Fragment 相关操作接口
	 */
	protected FragmentHost secondaryHost;
	
	/**
	 * Fragment唯一标识ID
	 */
	protected abstract int getFragmentId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails fast with ClassCastException if the host lacks BackHandledInterface; FragmentHost
		// is optional, so secondaryHost stays null when the activity does not implement it.
		if (!(getActivity() instanceof BackHandledInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		} else {
			backHandler = (BackHandledInterface) getActivity();
		}
		if (getActivity() instanceof FragmentHost) {
			secondaryHost = (FragmentHost) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hide/show switching in replaceFragment does not restart fragments, so onHiddenChanged
		// repeats this registration when a hidden fragment is shown again.
		backHandler.setSelectedFragment(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible registers; being hidden leaves the host's selection to whichever
		// fragment is shown next.
		if (!hidden) {
			backHandler.setSelectedFragment(this);
		}
	}

	/**
	 * 点击返回后回调
	 */
	public abstract boolean handleBackPressed();

	/**
	 * 切换到指定Fragment：visible为true时直接replace，否则隐藏当前Fragment并添加或显示目标Fragment
	 * 
	 * @param contentLayoutId
	 *            容器ID
	 * @param fragment
	 *            目标Fragment
	 * @param visible
	 *            是否使用replace
	 * @param addToBackStack
	 *            是否加入回退栈
	 */
	public void replaceFragment(int contentLayoutId, BaseFragment fragment, boolean visible, boolean addToBackStack) {
		// With visible true the container's content is replaced; otherwise this fragment is hidden
		// and the target is either added, tagged with its getFragmentId as text (id 7 gives tag
		// "7"), or shown if already added, so hidden fragments keep their views and state.
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (visible) {
			transaction.replace(contentLayoutId, fragment);
		} else {
			if (!fragment.isAdded()) {
				transaction.hide(this);
				transaction.add(contentLayoutId, fragment, String.valueOf(fragment.getFragmentId()));
			} else {
				transaction.hide(this);
				transaction.show(fragment);
			}
		}
		if (addToBackStack) {
			// With a null name, the entry can only be popped as a whole, which reverses the
			// hide/add or the replace.
			transaction.addToBackStack(null);
		}
		// Commit is asynchronous, and like any commit it throws IllegalStateException if called
		// after the activity has saved its state.
		transaction.commit();
	}

	/**
	 * 显示当前Fragment的{@link View}视图
	 * 
	 * @param view
	 */
	protected void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏{@link View}视图
	 * 
	 * @param view
	 *            将要操作的{@link View}视图
	 * @param hidden
	 *            true为GONE，false为INVISIBLE
	 */
	protected void setViewHidden(View view, boolean hidden) {
		if (view != null) {
			view.setVisibility(hidden ? View.GONE : View.INVISIBLE);
		}
	}

	/**
	 * One Toast is reused, so each new message replaces the text on screen instead of queuing
	 * another toast.
	 */
	private Toast toast;

	/**
	 * Toast 弹出{@link Toast}显示 {@see Toast#LENGTH_LONG}
	 * 
	 * @param msg
	 *            将要显示的消息
	 */
	protected void showToast(final String msg) {
		synchronized (this) {
			// Toasts are created and shown on the main thread; other threads post the same work.
			// The lock covers only this check and the posting, not the posted runnable.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				if (toast == null) {
					toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
				}
				toast.setText(msg);
				toast.show();
			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (toast == null) {
							toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
						}
						toast.setText(msg);
						toast.show();
					}
				});
			}
		}
	}

	/**
	 * 彻底关闭当前Activity
	 */
	protected void finishActivity() {
		// Skips the call when the activity is already finishing, so the finish is not posted
		// twice.
		if (getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getActivity().finish();
			}
		});
	}

	/**
	 * 退出当前应用
	 */
	protected void restartApp() {
		// Above API level 7 the home screen is brought forward and the process is ended with
		// System.exit(0); older versions ask ActivityManager to restart the package instead.
		if (VERSION.SDK_INT > VERSION_CODES.ECLAIR_MR1) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			System.exit(0);
		} else {
			ActivityManager am = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getActivity().getPackageName());
		}
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideKeyboard(){
	    // The window token comes from the focused view, so nothing happens when no view has focus.
	    if (getActivity().getCurrentFocus() != null) {
	    	InputMethodManager manager = (InputMethodManager) getActivity()
			.getSystemService(
					getActivity()
							.INPUT_METHOD_SERVICE);
	    	 manager
				.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 格式化字符串
	 * 
	 * @param format
	 *            格式化内容
	 * @param args
	 *            格式化参数
	 * @return 格式化之后的字符串
	 */
	protected String formatString(String format, Object... args) {
		return ResourceUtil.formatString(getActivity(), format, args);
	}

	/**
	 * Despite the name, returns a drawable resource id looked up by name.
	 */
	protected int getStyleRes(String drawableName) {
		return ResourceUtil.getDrawableId(getActivity(),
				drawableName);
	}

	protected String getString(String strName) {
		return ResourceUtil.getString(getActivity(), strName);
	}

	protected int getColorRes(String colorName) {
		return ResourceUtil.getColorId(getActivity(), colorName);
	}

	protected int getIdRes(String idName) {
		return ResourceUtil.getId(getActivity(), idName);
	}

	protected Drawable getDrawable(String drawableName) {
		return ResourceUtil.getDrawable(getActivity(), drawableName);
	}

	/**
	 * Looks the name up as a view id; callers of replaceFragment use it as the container id.
	 */
	protected int getLayoutRes(String layoutName) {
		return ResourceUtil.getId(getActivity(), layoutName);
	}

	protected View inflateLayout(String layoutName, ViewGroup parent) {
		return ResourceUtil.inflate(getActivity(), layoutName, parent);
	}

	protected View findView(String viewName) {
		return ResourceUtil.findView(getActivity(), viewName);
	}

	protected View findViewByName(View view, String viewName) {
		return ResourceUtil.findChildView(view, viewName);
	}

	/**
	 * 获取在Fragment中的Dimens
	 * 
	 * @param dimen
	 *            需要获取的名字
	 * @return 资源值
	 */
	protected int getDimenRes(String dimen) {
		return ResourceUtil.getDimenId(getActivity(), dimen);
	}

	/**
	 * 显示加载框
	 */
	protected void showLoading(final String msg) {
		SuperSdkUtil.showLoading(getActivity());
	}

	/**
	 * 隐藏加载框
	 */
	protected void hideLoading() {
		SuperSdkUtil.hideLoading();
	}

	/**
	 * 获取在Fragment中的Animators
	 * 
	 * @param animName
	 *            需要获取的名字
	 * @return 资源值
	 */
	protected int getAnimRes(String animName) {
		return ResourceUtil.getAnimId(getActivity(), animName);
	}
	
	protected int getMipmapRes(String mipmapName){
		return ResourceUtil.getMipmapId(getActivity(), mipmapName);
	}
}
