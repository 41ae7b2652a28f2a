/*
 * Base class for the SDK pages. In onCreate it switches the window to fullscreen without a title
 * and resolves the button background drawables. It also provides helpers that look up views and
 * resources by name through ResourceUtil, and helpers that show MyDialog dialogs, a loading
 * dialog, toasts and an error popup. The dialog helpers end in two methods, titled showDialog and
 * titled showDialogWithButtons; the shorter overloads pass a null title and the "my_sure" or
 * "my_cancel" strings. The popup and the loading dialog each live in a single field. onPause
 * dismisses the popup, and onDestroy dismisses both.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.ActivityChecks;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.view.ErrorAlertPopup;
import com.rensavex.core.view.LoadingDialog;
import com.rensavex.core.view.MyDialog;

public abstract class BaseActivity extends Activity {

    /**
     * Drawable ids resolved in initButtonResources from onCreate; they hold 0 before onCreate
     * runs.
     */
    protected int selectorBgRes;
    protected int forbiddenBgRes;

    /**
     * Holds at most one popup; showPopup dismisses the old one before replacing it.
     */
    private ErrorAlertPopup popupWindow;

    /**
     * Built lazily by showLoading and reused until dismissLoading clears it.
     */
    private LoadingDialog loadingDialog;

    /**
     * 加载按钮背景图资源
     */
    private void initButtonResources() {
        // Runs in BaseActivity.onCreate, so every page calls restoreCache on the shared
        // DataManager before any subclass code in onCreate.
        DataManager.getInstance().restoreCache(this);
        selectorBgRes = getDrawableRes("my_selector_btn");
        forbiddenBgRes = getDrawableRes("my_shape_btn_forbidden");
    }

    /**
     * 设置按钮背景色
     *
     * @param button 待设置的按钮
     * @param bg     是否有背景色
     */
    private void setButtonBackground(Button button, boolean bg) {
        if (button == null) {
            return;
        }
        // true picks the selector drawable and false picks the forbidden shape.
        int resId = bg ? selectorBgRes : forbiddenBgRes;
        button.setBackgroundResource(resId);
    }

    /**
     * Activity 全屏显示
     */
    protected void setFullscreenWindow() {
        // 全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before any content is set; this holds because
        // onCreate calls this method before subclasses call setContentView.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 结束 activity
     */
    protected void finishIfAlive() {
        // Returns early when finish has already been requested, so repeated calls from callbacks
        // and dialogs do not finish twice.
        if (isFinishing()) {
            return;
        }
        // Posting through runOnUiThread lets background callbacks call this; on the UI thread the
        // runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * 显示确认对话框
     *
     * @param message  显示的消息
     * @param listener 点击事件
     */
    protected void showSureDialog(CharSequence message,
                                  DialogInterface.OnClickListener listener) {
        showDialog(message, getString("my_sure"), listener);
    }

    /**
     * 显示带取消和确认按钮的对话框
     *
     * @param message        显示的消息
     * @param cancelListener 取消按钮回调
     * @param sureListener   确认按钮回调
     */
    protected void showConfirmDialog(CharSequence message,
                                     DialogInterface.OnClickListener cancelListener,
                                     DialogInterface.OnClickListener sureListener) {
        showDialogWithButtons(message, getString("my_cancel"), cancelListener, getString("my_sure"), sureListener);
    }

    /**
     * 显示带标题的确认对话框
     *
     * @param title    标题
     * @param message  显示的消息
     * @param listener 点击事件
     */
    protected void showSureDialog(String title, CharSequence message,
                                  DialogInterface.OnClickListener listener) {
        showDialog(title, message, getString("my_sure"), listener);
    }

    /**
     * 查找指定根容器下的视图
     *
     * @param root 根容器
     * @param id   视图id
     */
    protected <T extends View> T findView(View root, String id) {
        // Finds the view by its resource name instead of a generated R id.
        return ResourceUtil.findView(root, id);
    }

    /**
     * 填充指定的视图
     *
     * @param layoutId 布局文件id
     */
    protected View inflateView(String layoutId, ViewGroup container) {
        return ResourceUtil.inflateLayout(this, layoutId, container);
    }

    /**
     * 获取输入框的内容
     *
     * @param editText 输入框
     * @return 输入框的内容
     */
    protected String getEditText(EditText editText) {
        // A null EditText gives an empty string instead of failing.
        if (editText == null) {
            return "";
        }
        return editText.getText().toString();
    }

    /**
     * 获取格式化后的 name 资源的值
     *
     * @param resName  name 资源的名字
     * @param formatArgs 格式化参数
     * @return  格式化后的值
     */
    protected String getFormattedString(String resName, Object... formatArgs) {
        return ResourceUtil.getFormattedString(this, resName, formatArgs);
    }

    /**
     * 设置控件的隐藏和显示
     *
     * @param view      控件
     * @param visible   是否显示
     */
    protected void setViewVisible(View view, boolean visible) {
        ResourceUtil.setVisible(view, visible);
    }

    /**
     * 设置按钮的可响应状态
     *
     * @param button   待设置的按钮
     * @param enabled  是否可响应状态
     */
    protected void setButtonEnabled(Button button, boolean enabled) {
        // Only the background is swapped between the selector and the forbidden drawable; the
        // view's enabled flag is not changed here.
        setButtonBackground(button, enabled);
    }

    /**
     * 显示消息和一个按钮的对话框
     *
     * @param message       给出的消息
     * @param text          对话框按钮文字
     * @param listener      对话框按钮回调
     */
    protected void showDialog(CharSequence message, String text,
                              DialogInterface.OnClickListener listener) {
        // Passes a null title to the titled overload.
        showDialog(null, message, text, listener);
    }

    /**
     * 显示消息和两个按钮的对话框
     *
     * @param message           给出的消息
     * @param leftButtonText    左按钮文字
     * @param leftListener      左按钮回调
     * @param rightButtonText   右按钮文字
     * @param rightListener     右按钮回调
     */
    protected void showDialogWithButtons(CharSequence message, String leftButtonText,
                                         DialogInterface.OnClickListener leftListener,
                                         String rightButtonText, DialogInterface.OnClickListener rightListener) {
        // Passes a null title to the titled two-button overload.
        showDialogWithButtons(null, message, leftButtonText, leftListener, rightButtonText, rightListener);
    }

    /**
     * 显示带标题和一个按钮的对话框
     *
     * @param title         标题
     * @param message       消息
     * @param text          按钮文字
     * @param listener      回调函数
     */
    protected void showDialog(String title, CharSequence message, String text,
                              DialogInterface.OnClickListener listener) {
        MyDialog.showWithTitleAndButton(this, title, message, text, listener);
    }

    /**
     * 显示带标题和两个按钮的对话框
     * @param title             标题
     * @param message           消息
     * @param leftButtonText    左按钮文字
     * @param leftListener      左按钮回调
     * @param rightButtonText   右按钮文字
     * @param rightListener     右按钮回调
     */
    protected void showDialogWithButtons(String title, CharSequence message, String leftButtonText,
                                         DialogInterface.OnClickListener leftListener,
                                         String rightButtonText, DialogInterface.OnClickListener rightListener) {
        MyDialog.showWithTitleAndTwoButtons(this, title, message, leftButtonText, leftListener, rightButtonText, rightListener);
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        showLoading(null);
    }

    /**
     * 关闭加载框
     */
    protected void dismissLoading() {
        // The field is cleared only after a showing dialog is dismissed, so the next showLoading
        // builds a new dialog with its own message; a dialog that is not showing stays cached.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 显示吐司
     *
     * @param message 吐司内容
     */
    protected void showToast(String message) {
        ToastUtil.showLong(this, message);
    }

    /**
     * 绑定对应的ID
     *
     * @param id 视图 id
     * @return 视图控件
     */
    protected <T extends View> T findView(String id) {
        return ResourceUtil.findView(this, id);
    }

    /**
     * 布局名称转成布局ID
     *
     * @param layoutName 布局文件名
     * @return 布局ID
     */
    protected int getLayoutRes(String layoutName) {
        return ResourceUtil.getLayoutId(this, layoutName);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // ---------------------- 资源方法 ------------------------

    protected Drawable getDrawable(String name) {
        return ResourceUtil.getDrawable(this, name);
    }

    /**
     * drawable 名称转成 id
     *
     * @param name  drawable 名称
     * @return id
     */
    protected int getDrawableRes(String name) {
        return ResourceUtil.getDrawableId(this, name);
    }

    /**
     * color 名称转成 color
     *
     * @param name  color 名称
     * @return color
     */
    protected int getColorRes(String name) {
        return ResourceUtil.getColor(this, name);
    }

    /**
     * id 名称转成 id
     *
     * @param name  id 名称
     * @return id
     */
    protected int getIdRes(String name) {
        // Resolves an id resource by name; switchFragment in BaseFragmentActivity uses it to find
        // the fragment container.
        return ResourceUtil.getIdentifier(this, name, "id");
    }

    /**
     * dimen 名称转成 dimen
     *
     * @param name  dimen 名称
     * @return dimen
     */
    protected int getDimenRes(String name) {
        return ResourceUtil.getDimenId(this, name);
    }

    /**
     * string 名称转成 string
     *
     * @param name  string 名称
     * @return string
     */
    protected String getString(String name) {
        return ResourceUtil.getString(this, name);
    }

    /**
     * anim 名称转成 anim
     *
     * @param name  anim 名称
     * @return anim
     */
    protected int getAnimRes(String name) {
        return ResourceUtil.getAnimId(this, name);
    }

    /**
     * style 名称转成 id
     *
     * @param styleName 样式名称
     * @return id
     */
    protected int getStyleRes(String styleName) {
        return ResourceUtil.getStyleId(this, styleName);
    }

    /**
     * menu 名称转成 id
     *
     * @param menuName 菜单名称
     * @return id
     */
    protected int getMenuRes(String menuName) {
        return ResourceUtil.getMenuId(this, menuName);
    }

    protected ColorStateList getColorStateList(String name) {
        return ResourceUtil.getColorStateList(this, name);
    }

    /**
     * 显示加载框
     *
     * @param message 加载框消息
     */
    protected void showLoading(String message) {
        // Skips a page that is finishing, so no dialog is shown on a closing window.
        if (isFinishing()) {
            return;
        }
        // The message is set only when the dialog is built. Example: showLoading("A") followed by
        // showLoading("B") without dismissLoading shows "A" again.
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
            loadingDialog = builder.setMessage(message).create();
        }
        loadingDialog.show();
    }

    protected void fitSystemWindows(View root) {
        ResourceUtil.fitSystemWindows(root);
    }

    protected void showPopup(View anchor, String message) {
        // Closes any previous popup first, so only one is attached.
        dismissPopup();
        popupWindow = new ErrorAlertPopup(getActivity(), anchor, message, new ErrorAlertPopup.OutsideTouchListener() {
            @Override
            public void onOutsideTouch() {
                // A touch outside the popup closes it and clears the field.
                dismissPopup();
            }
        });
        popupWindow.show();
    }

    protected void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 显示消息对话框
     *
     * @param message 给出的消息
     */
    protected void showMessageDialog(CharSequence message, String buttonText) {
        // The button only dismisses the dialog; the page stays open.
        showDialog(message, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected void showMessage(CharSequence message) {
        showDialog(message, getString("my_sure"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected void showToastWithDuration(String message, boolean longToast) {
        ToastUtil.show(this, message, longToast);
    }

    protected void showMessageAndExit(CharSequence msg) {
        // Unlike showMessage, the button here also finishes the page.
        showDialog(msg, getString("my_sure"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishIfAlive();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before subclasses call setContentView, which the title feature request depends on.
        setFullscreenWindow();
        initButtonResources();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the popup on pause means it never outlives the page's time in the foreground.
        dismissPopup();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses both so neither is left attached to the destroyed window.
        dismissPopup();
        dismissLoading();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected boolean isPortrait() {
        return ActivityChecks.isPortrait(this);
    }

    /**
     * Lets anonymous listeners, such as the one in showPopup, reach the activity where this would
     * refer to the listener itself.
     */
    protected Activity getActivity() {
        return this;
    }
}
