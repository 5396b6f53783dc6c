/*
 * Unit tests for one ShiningStar's sparkle cycle, edge bounce and axis mirroring, run without a
 * device. Each test builds its star through the helper on a 100 by 200 screen, with a direction
 * drawn from the always-zero source. It then drives the star with Update or UpdatePositions and
 * reads the scale or the world position back.
 */
package com.norrenex.constellations3dlivewallpaper.mainrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrenex.constellations3dlivewallpaper.common.WpConst;
import com.norrenex.lib_ui_base.common.FilteredRandomFloat;

import org.junit.Test;

public class ShiningStarTest {
    /** Always 0: the longest wait is none, and the direction is along +x. */
    private final FilteredRandomFloat zero = new FilteredRandomFloat() {
        @Override
        public float NextFloat() {
            return 0.0f;
        }
    };

    /**
     * The screen size is set before the position. The tests expect world positions measured from
     * the screen's centre, which is (50, 100) here. Speed 0 keeps a sparkling star in place.
     */
    private ShiningStar star(float x, float y, float speed) {
        ShiningStar star = new ShiningStar();
        star.SetScreenSize(100.0f, 200.0f);
        star.SetRadius(1.0f);
        star.SetPosX(x);
        star.SetPosY(y);
        star.SetSpeed(speed);
        star.GenerateDirection(zero);
        return star;
    }

    @Test
    public void aSparkleRisesToTheMaxScaleAndFallsBackToNormalThenComesAgain() {
        ShiningStar star = star(50, 50, 0);
        star.SetSparkleMaxTicks(WpConst.DOT_DEF_SPARKLE_TICKS);
        star.SetMaxScale(WpConst.DOT_SCALE_MAX);
        star.GenerateSparkleTime(zero);

        // the wait of none is over: the sparkle starts
        star.Update(0, null, 1, 1.0f);
        float highest = 0.0f;
        int ticks = 0;
        // A do-while reads the scale only after an update, so the first check already follows a
        // tick. The 1000 cap turns a sparkle that never ends into a failed assertion instead of a
        // hang.
        do {
            star.Update(0, null, 1, 1.0f);
            highest = Math.max(highest, star.GetScale());
            ticks++;
        } while (star.GetScale() > WpConst.DOT_SCALE_NORMAL && ticks < 1000);

        assertEquals(WpConst.DOT_SCALE_MAX, highest, 0.0f);
        assertEquals(WpConst.DOT_SCALE_NORMAL, star.GetScale(), 0.0f);
        // up and down by 1.5 at 0.15 a tick
        assertTrue(ticks >= 20 && ticks <= 22);
        // The wait is none, so a new sparkle should lift the scale above normal within two more
        // ticks.
        star.Update(0, null, 1, 1.0f);
        star.Update(0, null, 1, 1.0f);
        assertTrue(star.GetScale() > WpConst.DOT_SCALE_NORMAL);
    }

    @Test
    public void withTheNoneSettingAStarNeverSparkles() {
        ShiningStar star = star(50, 50, 0);
        star.SetSparkleMaxTicks(WpConst.DOT_NONE_SPARKLE_TICKS);
        star.GenerateSparkleTime(zero);

        // The scale is checked on every one of the 20000 ticks, not just at the end, so even a
        // brief sparkle would fail the test.
        for (int tick = 0; tick < 20000; tick++) {
            star.Update(0, null, 1, 1.0f);
            assertEquals(WpConst.DOT_SCALE_NORMAL, star.GetScale(), 0.0f);
        }
    }

    @Test
    public void aStarBouncesOffTheScreensEdgeAndWorldPositionsAreCentred() {
        ShiningStar star = star(98, 150, 3);

        // Moving 3 from 98 would reach 101, one past the edge at 100. The test expects 99, with
        // the overshoot reflected back, which is 49 from the centre.
        star.UpdatePositions(1.0f);
        assertEquals(99 - 50, star.GetPosXWorld(), 1e-5f);
        // After the bounce the step points along -x, so 99 - 3 = 96. The y position stays at 150
        // because the zero direction has no y part.
        star.UpdatePositions(1.0f);
        assertEquals(96 - 50, star.GetPosXWorld(), 1e-5f);
        assertEquals(150 - 100, star.GetPosYWorld(), 1e-5f);
    }

    @Test
    public void inverseAxisMirrorsTheStarAndItsDirectionThroughTheCentre() {
        ShiningStar star = star(10, 20, 1);

        // Screen point (10, 20) lies at (-40, -80) from the centre, and mirroring it gives (40,
        // 80). The x step of 1 is mirrored too, so the next update gives 39.
        star.InverseAxis();
        assertEquals(40, star.GetPosXWorld(), 1e-5f);
        assertEquals(80, star.GetPosYWorld(), 1e-5f);
        star.UpdatePositions(1.0f);
        assertEquals(39, star.GetPosXWorld(), 1e-5f);
    }
}
