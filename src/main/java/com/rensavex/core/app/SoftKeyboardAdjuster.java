/*
 * Attaches a global layout listener to the first child of the activity's content view. Whenever
 * the visible window height changes, it sets that child's height to the visible height, or back to
 * match_parent.
 */
package com.rensavex.core.app;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏界面中 adjustResize 不生效: 软键盘弹出/收起时按可见区域调整内容视图的高度,
 * 让 WebView 中的输入框不被键盘遮挡.
 */
public class SoftKeyboardAdjuster {
  private View contentChild;
  private int usableHeightPrevious;

  public static void assistActivity(Activity activity) {
    // The instance is kept alive by the layout listener it registers, so the result needs no
    // stored reference.
    new SoftKeyboardAdjuster(activity);
  }

  private SoftKeyboardAdjuster(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    contentChild = content.getChildAt(0);
    contentChild.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            resizeContentChild();
          }
        });
  }

  private void resizeContentChild() {
    Rect visible = new Rect();
    contentChild.getWindowVisibleDisplayFrame(visible);
    int usableHeight = visible.bottom - visible.top;
    // usableHeightPrevious starts at 0, so the first layout always goes through. After that, an
    // unchanged height returns early, which also keeps the requestLayout below from looping.
    if (usableHeight == usableHeightPrevious) {
      return;
    }
    int fullHeight = contentChild.getRootView().getHeight();
    // 高度差超过四分之一屏时认为软键盘已弹出
    ViewGroup.LayoutParams params = contentChild.getLayoutParams();
    // Example: a full height of 1920 gives a threshold of 480. A visible height of 1100 differs by
    // 820, so the child shrinks to 1100, while 1850 differs by only 70 and restores match_parent.
    if (fullHeight - usableHeight > fullHeight / 4) {
      params.height = usableHeight;
    } else {
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    contentChild.requestLayout();
    usableHeightPrevious = usableHeight;
  }
}
