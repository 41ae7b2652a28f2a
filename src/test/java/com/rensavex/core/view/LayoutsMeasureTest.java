/*
 * Measures two custom layouts with fixed-size test children to pin down their width and height
 * rules. RearFirstLinearLayout must add its padding to the children's widths and leave earlier
 * children only the space later ones do not use. FlowRadioGroup must wrap children onto rows and,
 * when its height is unspecified, take the total height of its rows.
 */
package com.rensavex.core.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsMeasureTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theRearFirstBarCountsItsPaddingAndGivesEarlierChildrenOnlyWhatIsLeft() {
        RearFirstLinearLayout bar = new RearFirstLinearLayout(context);
        bar.setPadding(10, 0, 10, 0);
        bar.addView(child(100), new LinearLayout.LayoutParams(100, 20));
        bar.addView(child(80), new LinearLayout.LayoutParams(80, 20));
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // 10 + 100 + 80 + 10 = 200, which is within the 300 limit.
        assertEquals(200, bar.getMeasuredWidth());

        // the last child with its margins is wider than the bar: the first one gets no width
        bar = new RearFirstLinearLayout(context);
        View first = child(100);
        bar.addView(first, new LinearLayout.LayoutParams(100, 20));
        LinearLayout.LayoutParams wide = new LinearLayout.LayoutParams(100, 20);
        wide.leftMargin = 30;
        wide.rightMargin = 30;
        bar.addView(child(100), wide);
        // The last child needs 30 + 100 + 30 = 160 of the 150 allowed, so nothing is left and the
        // first child's spec resolves its width to 0.
        bar.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(0, first.getMeasuredWidth());
    }

    @Test
    public void aFlowGroupInAScrollingColumnIsAsHighAsItsRows() {
        FlowRadioGroup group = new FlowRadioGroup(context);
        group.addView(child(100), new RadioGroup.LayoutParams(100, 20));
        group.addView(child(100), new RadioGroup.LayoutParams(100, 20));
        group.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // 100 + 100 exceeds the 150 width, so the children take two rows of 20, giving 40.
        assertEquals(40, group.getMeasuredHeight());
    }

    /** A view that wants this width and 20 px of height, within its spec. */
    private View child(final int width) {
        return new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // resolveSize keeps width under UNSPECIFIED, caps it at the spec size under
                // AT_MOST and takes the spec size under EXACTLY; the height is 20 whatever the
                // spec.
                setMeasuredDimension(resolveSize(width, widthMeasureSpec), 20);
            }
        };
    }
}
