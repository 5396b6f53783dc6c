/*
 * Gathers shared limits, defaults and fixed string identifiers as static final fields, so other
 * code reads them straight from the class without any state.
 */
package com.norrenex.constellations3dlivewallpaper.common;

public class WpConst {


    public static final float SCREEN_SIZE_MULTIPLIER = 100f;
    public static final float DOT_SCALE_FADE = 0.15f;

    /**
     * Default 70 sits inside the range bounded by DOT_MIN_COUNT 10 and this maximum of 100.
     */
    public static final int DOT_MAX_COUNT = 100;
    public static final int DOT_DEF_COUNT = 70;
    public static final int DOT_MIN_COUNT = 10;

    public static final int DOT_NONE_SPARKLE_TICKS = 9990;
    public static final int DOT_DEF_SPARKLE_TICKS = 400;

    public final static float FADER_SCALE = 500.0f;
    public static final int CAMERA_ROTATION_DEFAULT = 4;
    public static final int CAMERA_SPEED_IDX_NONE = 10;
    /**
     * The rotation range is symmetric, -20 to 20, and CAMERA_ROTATION_DEFAULT 4 lies inside it.
     */
    public final static int CAMERA_ROTATION_MAX = 20;
    public final static int CAMERA_ROTATION_MIN = -20;

    /**
     * Default 35 falls between LINE_LENGTH_MIN 20 and LINE_LENGTH_MAX 90.
     */
    public final static int LINE_LENGTH_DEFAULT = 35;
    public final static int LINE_LENGTH_MIN = 20;
    public final static int LINE_LENGTH_MAX = 90;

    /**
     * Starting from DOT_SCALE_NORMAL 1, one DOT_SCALE_INCREMENT of 1.5 lands exactly on this
     * maximum: 1 + 1.5 = 2.5.
     */
    public static final float DOT_SCALE_MAX = 2.5f;
    public static final float DOT_SCALE_INCREMENT = 1.5f;
    public static final float DOT_SCALE_NORMAL = 1f;


    public static final String DOT_COLOR_POS = "SSTORE_CONSTELL3D_DOT_COLOR_POS";

    public static final int COLOR_DOT_IDX_BLACK = 13;
    public static final int COLOR_DOT_IDX_GREEN = 0;
    public static final int COLOR_DOT_IDX_BLUE = 4;

    public static final int COLOR_BG_IDX_BLACK = 9;
    public static final int COLOR_BG_IDX_GRAY = 8;
    public static final int COLOR_BG_IDX_WHITE = 7;

    public static final String ADS_STEP_SETTINGS = "SSTORE_CONSTELL3D_ADS_STEP_SETTINGS";

    public static final int ADS_STEP_START_VALUE = 1;

    public static final int ADS_STEP_VALUE = 4;

    public static final String SKU_DONATE = "sku_constellations3d_donate";
    public static final String SKU_DONATE_NOADS = "sku_constellations3d_donate_noads";

    public static final String DONATE_SETTINGS = "SSTORE_CONSTELL3D_DONATE_VALUE";
    public static final long DONATE_VALUE = 100;
}
