/*
 * Provides a base for fragments that look up all layouts, strings, drawables and other resources
 * by name through ResourceUtil against the host activity. It also wraps toasts, dialogs, a loading
 * dialog, an anchored tip popup and fragment switching in short helpers. onCreateView drives setup
 * in a fixed order: initFragment caches the activity, a main-thread Handler and the button
 * backgrounds, then initData runs, then the layout named by getLayoutResName is inflated, then
 * initView runs, and afterViews follows in onViewCreated. The host activity must implement
 * BackHandler and is told which fragment is current on start and whenever one is shown again.
 * Fragment switching goes through the host when it implements FragmentHost, and the hidden state
 * is saved and replayed across recreation.
 */
package com.rensavex.core.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.ActivityChecks;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.view.ErrorAlertPopup;
import com.rensavex.core.view.LoadingDialog;
import com.rensavex.core.view.MyDialog;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores isHidden(); initFragment reads it back to
     * replay a hide or show after recreation.
     */
    private static final String HIDDEN_STATE_KEY = "hidden_state";

    /**
     * The host activity cast in initFragment; onStart and onHiddenChanged tell it this fragment is
     * current.
     */
    protected BackHandler backHandler;
    /**
     * Set only when the host activity implements FragmentHost, otherwise it stays null;
     * findFragment and every showFragment helper call through it.
     */
    protected FragmentHost fragmentHost;

    /**
     * Cached from getActivity() in initFragment, so the resource, toast and dialog helpers are
     * meant for use once onCreateView has started.
     */
    protected Activity activity;
    protected Handler mainHandler;

    /**
     * Created lazily by showLoadingDialog and set back to null by dismissLoading, so a show after
     * a dismiss builds a new dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * At most one tip popup is kept: showTipDialog dismisses the previous one first, and pause,
     * hide and destroy all dismiss it.
     */
    private ErrorAlertPopup tipDialog;
    /**
     * Background drawables for enabled and disabled buttons, resolved by name in initFragment and
     * applied by setButtonState.
     */
    protected int selectorBtnRes;
    protected int forbiddenBtnRes;

    ///////////////////////////////////////////////////////////////////////////
    // Abstract Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获取布局
     * @return       布局xml文件名
     */
    protected abstract String getLayoutResName();

    /**
     * Get layout and assembled.
     * @param        rootView 根view
     * @param        savedInstanceState saved data
     */
    protected abstract void initView(View rootView, Bundle savedInstanceState);

    /**
     * 页面名称
     * @return       页面名称
     */
    public abstract String getPageName();

    /**
     * 在创建 View 之前调用
     * @param savedInstanceState saved data
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     *  在 onViewCreated 中调用
     *  @param    savedInstanceState saved data
     */
    protected abstract void afterViews(Bundle savedInstanceState);

    public abstract void onBackPressed();

    /**
     * @see Activity#finish()
     */
    protected void exit() {
        // Default exit closes the host activity; subclasses can override it, and showExitDialog's
        // button calls this method, so an override changes that path too.
        finishHostActivity();
    }

    /**
     * 默认返回 true
     */
    public boolean isBackHandled() {
        return true;
    }

    /**
     * Resolves the format string by resource name and fills it with objs; BasePayFragment uses it
     * for the payment description.
     */
    protected String getFormattedString(String name, Object... objs) {
        return ResourceUtil.getFormattedString(activity, name, objs);
    }

    /**
     * Searches the activity's whole view hierarchy by id name, while findChildView searches only
     * under baseView; the result comes back as the caller's type T.
     */
    protected <T extends View> T findViewByName(String id) {
        return ResourceUtil.findView(activity, id);
    }

    protected <T extends View> T findChildView(View baseView, String name) {
        return ResourceUtil.findView(baseView, name);
    }

    protected <T extends View> T inflateView(String name, ViewGroup parent) {
        return ResourceUtil.inflateLayout(activity, name, parent);
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(activity, name);
    }

    protected String getString(String name) {
        return ResourceUtil.getString(activity, name);
    }

    protected Drawable getDrawable(String name) {
        return ResourceUtil.getDrawable(activity, name);
    }

    protected int getDrawableRes(String name) {
        return ResourceUtil.getDrawableId(activity, name);
    }

    protected int getStyleRes(String name) {
        return ResourceUtil.getStyleId(activity, name);
    }

    protected int getAnimRes(String name) {
        return ResourceUtil.getAnimId(activity, name);
    }

    protected int getDimenRes(String name) {
        return ResourceUtil.getDimenId(activity, name);
    }

    protected ColorStateList getColorStateList(String name) {
        return ResourceUtil.getColorStateList(activity, name);
    }

    /**
     * Unlike the other lookups this goes through the generic getIdentifier with the "string"
     * resource type.
     */
    protected int getStringRes(String name) {
        return ResourceUtil.getIdentifier(activity, name, "string");
    }

    protected int getArrayRes(String name) {
        return ResourceUtil.getArrayRes(activity, name);
    }

    protected void showToast(String msg) {
        ToastUtil.showLong(activity, msg);
    }

    /**
     * Untitled one-button dialog whose sure button only dismisses it.
     */
    protected void showAlert(CharSequence msg) {
        showMyDialog(null, msg, getString("my_sure"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected void showNamedDialog(String title, CharSequence msg, DialogInterface.OnClickListener listener) {
        showMyDialog(title, msg, getString("my_sure"), listener);
    }

    protected void showSureDialog(CharSequence msg, DialogInterface.OnClickListener listener) {
        showMyDialog(null, msg, getString("my_sure"), listener);
    }

    protected void showCustomDialog(CharSequence msg, String btnText, DialogInterface.OnClickListener listener) {
        showMyDialog(null, msg, btnText, listener);
    }

    /**
     * One-button dialog that dismisses itself and then calls exit(), so in BaseWebPayFragment the
     * button opens the exit confirmation instead of closing the activity directly.
     */
    protected void showExitDialog(CharSequence msg) {
        showMyDialog(null, msg, getString("my_sure"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exit();
            }
        });
    }

    /**
     * Every single-button helper above ends here, each passing null as title except
     * showNamedDialog.
     */
    protected void showMyDialog(String title, CharSequence msg, String btnText, DialogInterface.OnClickListener listener) {
        MyDialog.showWithTitleAndButton(activity, title, msg, btnText, listener);
    }

    /**
     * Cancel is the negative button and sure the positive one, both labelled from string
     * resources.
     */
    protected void showConfirmDialog(CharSequence msg,
                                     DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        showConfirmDialogWithText(msg, getString("my_cancel"), negativeListener, getString("my_sure"), positiveListener);
    }

    protected void showConfirmDialogWithText(CharSequence msg,
                                             String negativeText, DialogInterface.OnClickListener negativeListener, String positiveText,
                                             DialogInterface.OnClickListener positiveListener) {
        showNamedConfirmDialog(null, msg, negativeText, negativeListener, positiveText, positiveListener);
    }

    /**
     * Every two-button confirm helper ends here; showConfirmDialogWithText passes a null title.
     */
    protected void showNamedConfirmDialog(String title, CharSequence msg,
                                          String negativeText, DialogInterface.OnClickListener negativeListener, String positiveText,
                                          DialogInterface.OnClickListener positiveListener) {
        MyDialog.showWithTitleAndTwoButtons(activity, title, msg, negativeText, negativeListener,
                positiveText, positiveListener);
    }

    protected void showToast(String msg, boolean longDuration) {
        ToastUtil.show(activity, msg, longDuration);
    }

    protected void setButtonState(Button btn, boolean isCanClick) {
        setButtonBackground(btn, isCanClick);
    }

    /**
     * A null button is ignored; otherwise only the background switches between the enabled and
     * disabled drawables, and clickability itself is not changed.
     */
    private void setButtonBackground(Button btn, boolean isCanClick) {
        if (btn == null) {
            return;
        }
        btn.setBackgroundResource(isCanClick ? selectorBtnRes : forbiddenBtnRes);
    }

    /**
     * 隐藏View 如果view为空直接不处理
     * @param view    目标View
     * @param isHide  true 为 GONE，false 为 INVISIBLE
     */
    protected void setViewHidden(View view, boolean isHide) {
        if (view == null) {
            return;
        }
        // Either way the view stops drawing; GONE also gives up its layout space, while INVISIBLE
        // keeps it.
        view.setVisibility(isHide ? View.GONE : View.INVISIBLE);
    }

    protected void showView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    protected void showLoading() {
        this.showLoadingDialog(null);
    }

    /**
     * An existing dialog is reused and msg is then ignored, because setMessage runs only when the
     * dialog is created; a call while it is already showing does nothing.
     */
    protected void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(activity)
                    .setMessage(msg)
                    .create();
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        // Nothing happens when no dialog exists or it is not showing; otherwise it is dismissed
        // and dropped so the next show rebuilds it with a fresh message.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    protected void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    protected void showTipDialog(View dstView, String tip) {
        // Dismissing first keeps only one popup on screen; a touch outside the new popup dismisses
        // it through the same method.
        dismissTipDialog();
        tipDialog = new ErrorAlertPopup(activity, dstView, tip, new ErrorAlertPopup.OutsideTouchListener() {
            @Override
            public void onOutsideTouch() {
                dismissTipDialog();
            }
        });
        tipDialog.show();
    }

    /**
     * @param   pageName 完整Fragment名称
     * @return 对应Fragment
     */
    protected BaseFragment findFragment(String pageName) {
        return fragmentHost.getFragment(pageName);
    }

    /**
     * Shows the fragment with neither replace nor back stack.
     */
    protected void showFragment(BaseFragment showFragment) {
        showFragment(showFragment, false, false);
    }

    /**
     * @param   showFragment 展示目标Fragment
     * @param replace    是否会返回
     */
    protected void showFragment(BaseFragment showFragment, boolean replace) {
        showFragment(showFragment, replace, false);
    }

    /**
     *
     * @param   showFragment 展示目标Fragment
     * @param replace    是否会返回
     * @param addToBackStack          是否删除当前Fragment
     */
    protected void showFragment(BaseFragment showFragment, boolean replace, boolean addToBackStack) {
        // Both flags are passed to the host unchanged; what they do is decided by
        // FragmentHost.switchFragment.
        fragmentHost.switchFragment(showFragment, replace, addToBackStack);
    }

    /**
     * Looks the fragment up by class name through the host and shows it with the default flags.
     */
    protected void showFragmentByName(String className) {
        showFragment(findFragment(className));
    }

    protected void switchFragmentByName(String className, boolean replace) {
        showFragment(findFragment(className), replace);
    }

    protected boolean isPortrait() {
        return ActivityChecks.isPortrait(activity);
    }

    protected void finishHostActivity() {
        // Skips when the activity is already finishing; otherwise finish is handed to
        // runOnUiThread, which runs it at once on the UI thread or posts it from any other thread.
        if (activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    protected void hideKeyboard() {
        // Acts only when some view in the activity holds focus and uses that view's window token;
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown forced on screen.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected String getEditTextValue(EditText itemEdit) {
        // A null field reads as an empty string, so callers need no null check.
        if (itemEdit == null) {
            return "";
        }
        return itemEdit.getText().toString();
    }

    protected void initFragment(Bundle savedInstanceState) {
        // Runs from onCreateView before initData, so subclasses can use activity and the resource
        // helpers inside initData.
        activity = this.getActivity();
        mainHandler = new Handler(Looper.getMainLooper());
        // A host that is not a BackHandler fails here at once, because onStart and onHiddenChanged
        // call backHandler without a null check.
        if (activity instanceof BackHandler) {
            backHandler = (BackHandler) activity;
        } else {
            throw new ClassCastException("Hosting Activity must implement BackHandler");
        }
        if (activity instanceof FragmentHost) {
            fragmentHost = (FragmentHost) activity;
		}

        // Looked up by resource name rather than by generated id, like every other resource in
        // this class.
        selectorBtnRes = getDrawableRes("my_selector_btn");
        forbiddenBtnRes = getDrawableRes("my_shape_btn_forbidden");
        // On recreation the saved hidden flag is replayed in a new transaction, so the fragment
        // comes back hidden or shown as it was; on a fresh start no transaction is committed.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(HIDDEN_STATE_KEY);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Base Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFragment(savedInstanceState);
        initData(savedInstanceState);
        // The layout id comes from the name given by getLayoutResName; inflating with a null
        // parent means the XML root's layout params are not resolved against a container.
        View view = inflater.inflate(getLayoutId(getLayoutResName()), null, false);
        this.initView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tip popup belongs to this fragment, so it is closed on destroy here and also on
        // pause and hide.
        dismissTipDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dismissTipDialog();
        // Becoming visible again makes this the current fragment for the host, as onStart does for
        // the first show.
        if (!hidden) {
            backHandler.setCurrentFragment(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissTipDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存隐藏状态
        outState.putBoolean(HIDDEN_STATE_KEY, isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start registers this fragment with the host as the current one.
        backHandler.setCurrentFragment(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // afterViews runs after initView, once the view returned by onCreateView exists.
        this.afterViews(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
