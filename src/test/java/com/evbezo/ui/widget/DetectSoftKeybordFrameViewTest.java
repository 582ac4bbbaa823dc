/*
 * Checks that DetectSoftKeybordFrameView reports the keyboard hidden or shown from height changes
 * across measure passes, with layouts between them as a window resize brings.
 */
package com.evbezo.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectSoftKeybordFrameViewTest {
    @Test
    public void keyboardStateFollowsTheHeightOverRepeatedMeasures() {
        DetectSoftKeybordFrameView view = new DetectSoftKeybordFrameView(RuntimeEnvironment.getApplication());
        List<Boolean> hidden = new ArrayList<>();
        view.setKeybordHiddenListener(hidden::add);
        measure(view, 800);
        view.layout(0, 0, 480, 800);
        measure(view, 500);
        // A second pass at the same height comes before the layout catches up. The expected list
        // is false, false, true: the keyboard counts as shown while the height is 500 and hidden
        // again at 800.
        measure(view, 500);
        view.layout(0, 0, 480, 500);
        measure(view, 800);
        assertEquals(Arrays.asList(false, false, true), hidden);
    }

    /** A measure pass as the window does it on a resize. */
    private static void measure(DetectSoftKeybordFrameView view, int height) {
        // forceLayout makes measure call onMeasure again even when the same spec repeats.
        view.forceLayout();
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
