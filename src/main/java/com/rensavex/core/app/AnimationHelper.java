/*
 * Builds view animations: it loads a named anim resource, or makes a horizontal shake.
 */
package com.rensavex.core.app;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.rensavex.common.util.ResourceUtil;

public class AnimationHelper {

  /**
   * 按名称加载 res/anim 下的动画
   */
  public static Animation loadAnimation(Context context, String animName) {
    return AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, animName));
  }

  /**
   * 水平抖动 10 像素, 一秒内来回 cycles 次
   */
  public static Animation createShakeAnimation(int cycles) {
    Animation shake = new TranslateAnimation(0, 10, 0, 0);
    // CycleInterpolator maps time t to sin(2π·cycles·t), so the view swings between 10 px left and
    // 10 px right. For example, cycles 3 gives three full swings in 1000 ms.
    shake.setInterpolator(new CycleInterpolator(cycles));
    shake.setDuration(1000);
    return shake;
  }
}
