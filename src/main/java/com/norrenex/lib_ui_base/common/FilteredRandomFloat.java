package com.norrenex.lib_ui_base.common;

import java.util.Random;

/**
 * Random floats for placing and timing stars.
 */
public class FilteredRandomFloat {
    private final Random m_Random = new Random();

    /**
     * @return a value from 0 (inclusive) to 1 (exclusive)
     */
    public float NextFloat() {
        return m_Random.nextFloat();
    }
}
