/*
 * Shrinks a TextView's text size so its text fits the view's inner width within a line limit, and
 * refits whenever the text changes or the view is laid out. The create methods build a helper and
 * enable it, which attaches a text watcher and a layout-change listener that both call refitText.
 * refitText runs autoSizeText, which measures the shown (transformed) text with a private
 * TextPaint and binary-searches a pixel size between zero and maxTextSize, then raises it to
 * minTextSize if needed and applies it to the view. Sizes kept here are in pixels; the size read
 * from the view at construction is kept as textSize and restored when the helper is disabled.
 * Registered SizeChangeListeners hear of each refit that changes the view's size.
 */
package com.rensavex.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 自动调整textView的字体大小已达到适应父view的效果迷你版的 AutoFitTextView。
 */
public class AutoFitTextHelper {

    private static final String TAG = "AutoFitTextHelper";

    private static final boolean DEBUG = false;

    /**
     * The search stops once the remaining size range is narrower than this many pixels; see
     * binarySearchTextSize.
     */
    private static final float DEFAULT_PRECISION = 0.5f;
    /**
     * Default floor in scaled pixels, converted to pixels in the constructor.
     */
    private static final int DEFAULT_MIN_TEXT_SIZE = 8;

    private TextPaint textPaint;
    private TextView textView;

    /**
     * 使用布尔标记来指示文本大小更改侦听器不应响应来调整文本大小首先。
     */
    private boolean adjusting;
    /**
     * 标记指示true启用自动拟合，false 否则。
     */
    private boolean enabled;

    /**
     * 最小textSize，可调字体框可以缩小到这个大小。
     */
    private float minTextSize;
    /**
     * 指示字体最大尺寸的属性。
     */
    private float maxTextSize;
    /**
     * Raw pixel size outside of fitting: read from the view when built, changed by setTextSize,
     * written back to the view by setEnabled(false), and used as the first maxTextSize.
     */
    private float textSize;
    /**
     * 缩小字体时使用的值增量。
     */
    private float precision;
    /**
     * 指示视图文本应占用多少行的属性。
     */
    private int maxLines;

    /**
     * text上的listener修改其内容。
     */
    private TextWatcher textWatcher = new TextChangeWatcher();
    /**
     * 视图修改其布局(如：尺寸/宽高).
     */
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    /**
     * Created on the first addSizeChangeListener call and null until then, which
     * notifyTextSizeChanged and removeSizeChangeListener check for.
     */
    private ArrayList<SizeChangeListener> listeners;

    /**
     * Bisects [lowerLimit, upperLimit] in pixels, recursing into the half chosen by the layout at
     * the midpoint: too many lines lowers the upper bound, too few raises the lower bound, and an
     * exact line count compares the widest line with targetWidth. Example for one line, upper 40,
     * precision 0.5: 20 is narrower, so [20,40] tries 30; if 30 is wider, [20,30] tries 25, and so
     * on until the range is under 0.5, when lowerLimit is returned. The paint keeps the last size
     * tried.
     */
    private static float binarySearchTextSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines,
                                              float lowerLimit, float upperLimit, float precision, DisplayMetrics metrics) {
        final float currentSize = (lowerLimit + upperLimit) / 2;
        int lineCount = 1;
        StaticLayout layout = null;

        // COMPLEX_UNIT_PX returns currentSize unchanged, so the paint is set to the midpoint in
        // pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, currentSize, metrics));

        // Single-line text builds no StaticLayout; lineCount stays 1, so it always reaches the
        // width comparison below.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        // Once the range is narrower than precision the smaller bound is returned; otherwise the
        // search continues in the lower half.
        if (lineCount > maxLines) {
            return (upperLimit - lowerLimit) < precision ? lowerLimit : binarySearchTextSize(text, paint, targetWidth, maxLines, lowerLimit, currentSize, precision, metrics);
        } else if (lineCount < maxLines) {
            // Fewer lines than allowed means room to grow, so the lower bound rises to the
            // midpoint.
            return binarySearchTextSize(text, paint, targetWidth, maxLines, currentSize, upperLimit, precision, metrics);
        } else {
            float maxLineWidth = 0;
            // For one line the whole string is measured, since nothing wraps it; for several, the
            // widest wrapped line counts.
            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            // Returns lowerLimit when the range is under precision, searches the lower half if the
            // widest line is wider than targetWidth, the upper half if narrower, and returns
            // currentSize only on an exact width match.
            return (upperLimit - lowerLimit) < precision ? lowerLimit : maxLineWidth > targetWidth ? binarySearchTextSize(text, paint, targetWidth, maxLines, lowerLimit, currentSize, precision, metrics) : maxLineWidth < targetWidth ? binarySearchTextSize(text, paint, targetWidth, maxLines, currentSize, upperLimit, precision, metrics) : currentSize;
        }
    }

    /**
     * Sets the paint to currentSize in pixels and wraps the text at targetWidth to count its
     * lines; the paint keeps that size afterwards.
     */
    private static int measureLineCount(CharSequence charSequence, TextPaint paint, float targetWidth, float currentSize, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, currentSize, displayMetrics));
        return new StaticLayout(charSequence, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getLineCount();
    }

    public static AutoFitTextHelper create(TextView textView) {
        return create(textView, null, 0);
    }

    public static AutoFitTextHelper create(TextView textView, AttributeSet set) {
        return create(textView, set, 0);
    }

    /**
     * The helper is enabled before it is returned, so its listeners are attached and a first fit
     * runs at once.
     */
    public static AutoFitTextHelper create(TextView textView, AttributeSet attrs, int defStyle) {
        AutoFitTextHelper helper = new AutoFitTextHelper(textView);
        helper.setEnabled(true);
        return helper;
    }

    /**
     * Both sizes are the view's pixel sizes, after and before the refit.
     */
    private void notifyTextSizeChanged(float newTextSize, float oldTextSize) {
        if (this.listeners != null) {
            for (SizeChangeListener next : this.listeners) {
                next.onTextSizeChanged(newTextSize, oldTextSize);
            }
        }
    }

    /**
     * The text is first tried at the maximum; if it overflows, the search runs over [0, maximum],
     * and the result is raised to at least the minimum.
     */
    private static void autoSizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // With a line limit of zero or below, or Integer.MAX_VALUE, nothing is fitted and the view
        // keeps its current size.
        if (maxLines > 0 && maxLines != Integer.MAX_VALUE) {
            int availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            // Width excludes padding; before the first layout it is 0, so fitting waits until the
            // layout listener calls again.
            if (availableWidth > 0) {
                CharSequence text = textView.getText();
                // Measures the text as it is displayed, for example after single-line or password
                // replacement, not the raw text.
                TransformationMethod transMethod = textView.getTransformationMethod();
                if (transMethod != null) {
                    text = transMethod.getTransformation(text, textView);
                }
                Context context = textView.getContext();
                // System resources are the fallback when the view has no context.
                Resources system = Resources.getSystem();
                if (context != null) {
                    system = context.getResources();
                }

                DisplayMetrics displayMetrics = system.getDisplayMetrics();
                // Copies the view's paint (typeface, style) into the helper's own paint, so
                // measuring never changes the paint the view draws with.
                textPaint.set(textView.getPaint());
                float targetTextSize = maxTextSize;
                textPaint.setTextSize(maxTextSize);
                // The search runs only if the text overflows at maxTextSize, judged by measured
                // width for one line and by wrapped line count otherwise; if it fits, maxTextSize
                // is applied as is.
                if (maxLines == 1 && textPaint.measureText(text, 0, text.length()) > availableWidth) {
                    targetTextSize = binarySearchTextSize(text, textPaint, availableWidth, maxLines, 0.0f, maxTextSize, precision, displayMetrics);
                } else if (measureLineCount(text, textPaint, availableWidth, maxTextSize, displayMetrics) > maxLines) {
                    targetTextSize = binarySearchTextSize(text, textPaint, availableWidth, maxLines, 0.0f, maxTextSize, precision, displayMetrics);
                }

                // The result never goes below the minimum size.
                if (targetTextSize < minTextSize) {
                    targetTextSize = minTextSize;
                }

                // Applied in pixels, the unit of every size held here.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            }
        }
    }

    /**
     * Returns 1 for views using the single-line transformation, the view's own max lines on API 16
     * and above, and -1 below that, which makes autoSizeText skip fitting.
     */
    private static int getViewMaxLines(TextView textView) {
        int maxLines = -1;
        TransformationMethod transMethod = textView.getTransformationMethod();
        if (transMethod != null && (transMethod instanceof SingleLineTransformationMethod)) {
            maxLines = 1;
        } else if (Build.VERSION.SDK_INT >= 16) {
            return textView.getMaxLines();
        }
        return maxLines;
    }

    /**
     * textSize is set from the view before maxTextSize copies it, so the initial ceiling is the
     * view's current size and fitting can only shrink from there.
     */
    private AutoFitTextHelper(TextView textView) {
        float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
        this.textView = textView;
        this.textPaint = new TextPaint();
        setRawTextSize(textView.getTextSize());
        this.maxLines = getViewMaxLines(textView);
        // DEFAULT_MIN_TEXT_SIZE in sp converted to pixels, e.g. 8 × 2.0 scaledDensity = 16px.
        this.minTextSize = DEFAULT_MIN_TEXT_SIZE * scaledDensity;
        this.maxTextSize = this.textSize;
        this.precision = DEFAULT_PRECISION;
    }

    private void applyMinTextSize(float size) {
        if (size != this.minTextSize) {
            this.minTextSize = size;
            refitText();
        }
    }

    private void applyMaxTextSize(float size) {
        if (size != this.maxTextSize) {
            this.maxTextSize = size;
            refitText();
        }
    }

    /**
     * Records the view's size, fits with adjusting raised, then notifies listeners only if the
     * view's pixel size really changed.
     */
    private void refitText() {
        float oldTextSize = this.textView.getTextSize();
        // While true, setTextSize ignores calls, so a size applied during fitting is not stored as
        // the raw size.
        this.adjusting = true;
        autoSizeText(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
        this.adjusting = false;
        float newTextSize = this.textView.getTextSize();
        if (newTextSize != oldTextSize) {
            notifyTextSizeChanged(newTextSize, oldTextSize);
        }
    }

    private void setRawTextSize(float textSize) {
        if (textSize != this.textSize) {
            this.textSize = textSize;
        }
    }

    /**
     * Acts only on a real change of state, so repeated calls don't attach listeners twice.
     * Disabling detaches both listeners and restores the raw textSize; enabling attaches them and
     * fits at once.
     */
    public AutoFitTextHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (!enabled) {
                this.textView.removeTextChangedListener(this.textWatcher);
                this.textView.removeOnLayoutChangeListener(this.layoutChangeListener);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            } else {
                this.textView.addTextChangedListener(this.textWatcher);
                this.textView.addOnLayoutChangeListener(this.layoutChangeListener);
                refitText();
            }
        }
        return this;
    }

    /**
     * Converts with the view's display metrics, e.g. 12sp at scaledDensity 3 is 36px; a refit
     * follows only if the floor changed.
     */
    public AutoFitTextHelper setMinTextSize(int unit, float minTextSize) {
        Context context = this.textView.getContext();
        Resources system = Resources.getSystem();
        if (context != null) {
            system = context.getResources();
        }
        applyMinTextSize(TypedValue.applyDimension(unit, minTextSize, system.getDisplayMetrics()));
        return this;
    }

    /**
     * Duplicates are not filtered; a listener added twice is called twice per change.
     */
    public AutoFitTextHelper addSizeChangeListener(SizeChangeListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        this.listeners.add(listener);
        return this;
    }

    /**
     * A value of zero or below, or Integer.MAX_VALUE, makes later refits leave the size alone.
     */
    public AutoFitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            refitText();
        }
        return this;
    }

    public AutoFitTextHelper setMaxTextSize(int unit, float size) {
        Context context = this.textView.getContext();
        Resources system = Resources.getSystem();
        if (context != null) {
            system = context.getResources();
        }

        applyMaxTextSize(TypedValue.applyDimension(unit, size, system.getDisplayMetrics()));
        return this;
    }

    public AutoFitTextHelper removeSizeChangeListener(SizeChangeListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
        return this;
    }

    /**
     * Smaller values give a finer result but more layout passes per fit; a change triggers a
     * refit.
     */
    public AutoFitTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            refitText();
        }
        return this;
    }

    public AutoFitTextHelper setMinTextSize(float minTextSize) {
        return setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    public AutoFitTextHelper setMaxTextSize(float size) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    public float getMaxTextSize() {
        return this.maxTextSize;
    }

    public float getMinTextSize() {
        return this.minTextSize;
    }

    public float getPrecision() {
        return this.precision;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts to pixels and stores it as the raw size, without applying it to the view or
     * refitting.
     */
    public void setTextSize(int unit, float size) {
        if (!this.adjusting) {
            Context context = this.textView.getContext();
            Resources system = Resources.getSystem();
            if (context != null) {
                system = context.getResources();
            }

            setRawTextSize(TypedValue.applyDimension(unit, size, system.getDisplayMetrics()));
        }
    }

    public interface SizeChangeListener {
        void onTextSizeChanged(float textSize, float oldTextSize);
    }

    /**
     * Refits after every layout change of the view, including the first layout, when its width
     * becomes known.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            AutoFitTextHelper.this.refitText();
        }
    }

    /**
     * Only onTextChanged reacts; each edit refits the new text.
     */
    private class TextChangeWatcher implements TextWatcher {

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
            AutoFitTextHelper.this.refitText();
        }
    }
}
