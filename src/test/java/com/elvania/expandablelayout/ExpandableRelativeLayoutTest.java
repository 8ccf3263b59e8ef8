/*
 * Checks how the expandable layout sizes itself. Closed, its height is 0; open, it takes the full
 * height of its children; a child-index limit or a collapse stops at that child's bottom edge.
 * build() adds two 100 px rows, the second below the first, so the full height is 200 and the
 * first child ends at 100. The layout changes its own layout-params height, so each state change
 * is followed by pass(), which measures and lays it out as a parent would from those params.
 */
package com.elvania.expandablelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.imenu4u.us.masterapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandableRelativeLayoutTest {

    /**
     * A plain activity supplies the context; the layout is never attached to its window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Two 100 px rows, one below the other, so the open size is 200. */
    private ExpandableRelativeLayout build(AttributeSet attrs) {
        ExpandableRelativeLayout layout = new ExpandableRelativeLayout(activity, attrs);
        View first = new View(activity);
        first.setId(View.generateViewId());
        layout.addView(first, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        below.addRule(RelativeLayout.BELOW, first.getId());
        layout.addView(new View(activity), below);
        // WRAP_CONTENT is negative, so the first pass measures the height as unspecified and the
        // two children report their full 200.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pass(layout);
        return layout;
    }

    /** One measure and layout pass, with the height its parent would give from the layout params. */
    private static void pass(ExpandableRelativeLayout layout) {
        // A height of 0 or more is imposed exactly, while WRAP_CONTENT or MATCH_PARENT are
        // negative and fall back to unspecified; for example, open at 200 it is measured at
        // exactly 200. The width is always 480.
        int height = layout.getLayoutParams().height;
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), height >= 0
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Lays the layout out at its measured height so the children get their positions.
        layout.layout(0, 0, 480, layout.getMeasuredHeight());
    }

    @Test
    public void startsCollapsedThenExpandsAndCollapsesLikeThePaymentOptions() {
        ExpandableRelativeLayout layout = build(null);
        // It starts closed: the height is 0 after build's first pass.
        assertEquals(0, layout.getLayoutParams().height);

        layout.setExpanded(true);
        pass(layout);
        // Opening sets the height to the two rows' full 200.
        assertEquals(200, layout.getLayoutParams().height);

        // A size restored after a rotation is applied once; it does not undo a later close.
        pass(layout);
        // The layout is restored from its own saved state, then opened and closed; the last step
        // must still end at 0.
        layout.onRestoreInstanceState(layout.onSaveInstanceState());
        layout.setExpanded(true);
        pass(layout);
        layout.setExpanded(false);
        pass(layout);
        assertEquals(0, layout.getLayoutParams().height);
    }

    @Test
    public void aChildIndexLimitStopsAtThatChildsEnd() {
        // With ael_defaultChildIndex 0, the height after the passes is 100, the first child's
        // bottom edge, not the full 200.
        ExpandableRelativeLayout layout = build(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ael_defaultChildIndex, "0").build());
        pass(layout);
        assertEquals(100, layout.getLayoutParams().height);
    }

    @Test
    public void expandedAttributeOpensItAtOnce() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ael_expanded, "true")
                .addAttribute(R.attr.ael_orientation, "vertical")
                .build();
        // ael_expanded true opens the layout during build's single pass, giving 200 with no
        // setExpanded call.
        assertEquals(200, build(attrs).getLayoutParams().height);
    }

    @Test
    public void collapseStopsAtTheChildsEndAndExpandReopens() {
        ExpandableRelativeLayout layout = build(null);
        layout.setExpanded(true);
        pass(layout);
        final List<String> events = new ArrayList<>();
        // Records only the open and close callbacks; the others do nothing.
        layout.setListener(new ExpandableLayoutListener() {
            public void onAnimationStart() { }
            public void onAnimationEnd() { }
            public void onPreOpen() { }
            public void onPreClose() { }
            public void onOpened() { events.add("opened"); }
            public void onClosed() { events.add("closed"); }
        });

        // Called with zeros and null, the collapse ends at 100, the first child's end, once the
        // looper has run the posted work.
        layout.collapse(0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, layout.getLayoutParams().height);
        // Measured again, so the expand below starts from the laid-out 100.
        pass(layout);

        // Expanding to 200 reopens the layout fully and fires onOpened.
        layout.expand(200, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, layout.getLayoutParams().height);
        assertTrue(events.contains("opened"));
    }
}
