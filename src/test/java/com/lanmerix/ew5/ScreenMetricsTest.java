/*
 * Checks how the library's screen helpers report sizes under Robolectric. ecScreenInfo hands
 * width, height and a cutout code to a callback once cutout insets reach the decor view and a
 * layout runs. ecScreenProperty reports screen and display sizes, a diagonal, and fixed emulated
 * sizes. Each test launches the activity through Game first, since both helpers are built from it.
 * The long side always comes first, as 470 wide by 320 high, even in the default portrait setup.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.lanmerix.lib.ecScreenInfo;
import com.lanmerix.lib.ecScreenProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ScreenMetricsTest {

    /** What ecScreenInfo reports on a portrait 320x470 screen whose cutout has these safe insets. */
    private static int[] screenInfo(ew5Activity activity, Insets cutout) {
        // The listener writes into this array in the order width, height, code, so a lambda can
        // hand back three values.
        final int[] reported = new int[3];
        ecScreenInfo info = new ecScreenInfo(activity);
        info.SetDisplayCutoutMode(ecScreenInfo.CUTOUT_MODE.CUTOUT_MODE_DOUBLE);
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.mainLayout);
        // The array is read only after the insets are dispatched, a layout is requested and
        // Game.idle() has run, so the values checked are the ones the listener wrote after those
        // steps.
        info.GetScreenInfo(layout, (width, height, code) -> {
            reported[0] = width;
            reported[1] = height;
            reported[2] = code;
        });
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(cutout, null, null, null, null)).build());
        layout.requestLayout();
        Game.idle();
        return reported;
    }

    @Test
    public void theScreenInfoHasTheLongSideAsWidthAndTheCutoutCode() {
        ew5Activity activity = Game.launch();
        // The expected codes are 0 with no cutout, 1 with an 80-pixel top inset only, and 2 with
        // both top and bottom insets; the size stays 470x320 every time.
        assertArrayEquals(new int[]{470, 320, 0}, screenInfo(activity, Insets.NONE));
        assertArrayEquals(new int[]{470, 320, 1}, screenInfo(activity, Insets.of(0, 80, 0, 0)));
        assertArrayEquals(new int[]{470, 320, 2}, screenInfo(activity, Insets.of(0, 80, 0, 80)));
    }

    @Test
    public void theScreenPropertySizesInBothOrientationsAndTheDiagonal() {
        ew5Activity activity = Game.launch();
        // Screen and display sizes agree here, and both put the long side first.
        ecScreenProperty portrait = new ecScreenProperty(activity, ecScreenProperty.DEVICE_EMULATE.Normal);
        assertArrayEquals(new int[]{470, 320, 470, 320}, new int[]{portrait.getScreenWidth(),
                portrait.getScreenHeigth(), portrait.getDisplayWidth(), portrait.getDisplayHeigth()});
        // 320 x 470 pixels at 160 dpi
        assertEquals(Math.hypot(2.0, 2.9375), portrait.getScreenSizeOfDevice(), 0.001);

        // "+land" adds the landscape qualifier to the running configuration; a fresh instance
        // still reports 470x320, so orientation does not swap the pair.
        RuntimeEnvironment.setQualifiers("+land");
        ecScreenProperty landscape = new ecScreenProperty(activity, ecScreenProperty.DEVICE_EMULATE.Normal);
        assertArrayEquals(new int[]{470, 320}, new int[]{landscape.getScreenWidth(), landscape.getScreenHeigth()});
    }

    @Test
    public void theIPhone4EmulationIsThreeByTwo() {
        ew5Activity activity = Game.launch();
        // With the default Build model, iPhone_4 emulation gives 480x320, a 3:2 ratio.
        ecScreenProperty unlisted = new ecScreenProperty(activity, ecScreenProperty.DEVICE_EMULATE.iPhone_4);
        assertArrayEquals(new int[]{480, 320}, new int[]{unlisted.getScreenWidth(), unlisted.getScreenHeigth()});

        // Only the Build model differs between the two instances, yet "m2 note" yields 1200x800:
        // 2.5 times 480x320 and still 3:2.
        ShadowBuild.setModel("m2 note");
        ecScreenProperty scaled = new ecScreenProperty(activity, ecScreenProperty.DEVICE_EMULATE.iPhone_4);
        assertArrayEquals(new int[]{1200, 800}, new int[]{scaled.getScreenWidth(), scaled.getScreenHeigth()});
    }
}
