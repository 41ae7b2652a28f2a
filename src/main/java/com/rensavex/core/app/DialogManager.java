/*
 * Shows a two-button dialog from any context. It keeps the latest dialog's button callbacks in a
 * singleton, starts MyDialogActivity with the texts, and hands the callbacks back out through the
 * getters.
 */
package com.rensavex.core.app;

import android.app.Activity;
import android.content.Context;

import com.rensavex.core.activity.MyDialogActivity;

/**
 * 在没有 Activity 的场景下弹出对话框: 记住两个按钮的回调, 再启动 MyDialogActivity 显示.
 */
public class DialogManager {
  private static volatile DialogManager instance;

  /**
   * 左侧按钮的回调
   */
  private DialogCallback positiveCallback;
  /**
   * 右侧按钮的回调
   */
  private DialogCallback negativeCallback;

  public interface DialogCallback {
    /**
     * @param activity 显示对话框的界面, 由回调决定是否关闭
     */
    void onAction(Activity activity);
  }

  private DialogManager() {
  }

  public static DialogManager getInstance() {
    if (null == instance) {
      synchronized (DialogManager.class) {
        if (null == instance) {
          instance = new DialogManager();
        }
      }
    }
    return instance;
  }

  /**
   * 新的对话框会替换之前记住的回调
   */
  public void showDialog(Context context, String title, String message, String leftText,
      DialogCallback leftCallback, String rightText, DialogCallback rightCallback) {
    // Only one pair of callbacks is kept. If a second dialog is shown before the first is
    // answered, the getters return the second pair for both dialogs, and nothing here ever clears
    // them.
    positiveCallback = leftCallback;
    negativeCallback = rightCallback;
    MyDialogActivity.start(context, title, message, leftText, rightText);
  }

  /**
   * 左侧按钮的回调 (showDialog 的第5个参数)
   */
  public DialogCallback getPositiveCallback() {
    return positiveCallback;
  }

  /**
   * 右侧按钮的回调 (showDialog 的第7个参数)
   */
  public DialogCallback getNegativeCallback() {
    return negativeCallback;
  }
}
