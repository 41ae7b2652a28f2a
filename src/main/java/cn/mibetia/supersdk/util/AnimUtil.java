/*
 * Supplies a one-second shake Animation that the caller starts on a view. With a whole number of
 * cycles the interpolator ends at 0, so the view stops where it began.
 */
package cn.mibetia.supersdk.util;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

	/**
	 * A horizontal shake of 10 pixels that swings the given number of times within one second.
	 */
	public static Animation shake(int cycles) {
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(cycles));
		shake.setDuration(1000);
		return shake;
	}
}
