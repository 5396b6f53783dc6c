package com.norrenex.constellations3dlivewallpaper.mainrender;

import com.norrenex.constellations3dlivewallpaper.common.WpConst;
import com.norrenex.lib_ui_base.common.FilteredRandomFloat;

/**
 * One star of a layer. Positions are in screen units, 0..Width by 0..Height with the shorter side
 * 100; world positions are centred on the screen's centre. Times are in nominal frames (ticks).
 */
public class ShiningStar {
    private float m_fPosX = 0.0f;
    private float m_fPosY = 0.0f;
    private float m_fDirX = 1.0f;
    private float m_fDirY = 0.0f;
    private float m_fSpeed = 0.0f;
    private float m_fRadius = 1.0f;
    private float m_fWidth = WpConst.SCREEN_SIZE_MULTIPLIER;
    private float m_fHeight = WpConst.SCREEN_SIZE_MULTIPLIER;

    private float m_fScale = WpConst.DOT_SCALE_NORMAL;
    private float m_fMaxScale = WpConst.DOT_SCALE_MAX;
    private float m_fSparkleMaxTicks = WpConst.DOT_DEF_SPARKLE_TICKS;
    /** Ticks left before the next sparkle starts. */
    private float m_fSparkleWait = 0.0f;
    private boolean m_bRising = false;
    private boolean m_bFalling = false;
    private FilteredRandomFloat m_Rand;

    public void SetSparkleMaxTicks(float ticks) {
        m_fSparkleMaxTicks = ticks;
    }

    /**
     * Waits a random time of up to the sparkle ticks before the next sparkle.
     */
    public void GenerateSparkleTime(FilteredRandomFloat rand) {
        m_Rand = rand;
        m_fSparkleWait = rand.NextFloat() * m_fSparkleMaxTicks;
    }

    public void GenerateDirection(FilteredRandomFloat rand) {
        double angle = rand.NextFloat() * 2.0 * Math.PI;
        m_fDirX = (float) Math.cos(angle);
        m_fDirY = (float) Math.sin(angle);
    }

    public void SetMaxScale(float scale) {
        m_fMaxScale = scale;
    }

    public void SetRadius(float radius) {
        m_fRadius = radius;
    }

    public void SetPosX(float x) {
        m_fPosX = x;
    }

    public void SetPosY(float y) {
        m_fPosY = y;
    }

    public void SetSpeed(float speed) {
        m_fSpeed = speed;
    }

    public void SetScreenSize(float width, float height) {
        m_fWidth = width;
        m_fHeight = height;
    }

    /**
     * Runs the sparkle: after its wait the scale rises from normal to the max scale, falls back,
     * and a new wait begins. With WpConst.DOT_NONE_SPARKLE_TICKS the star never sparkles. The star
     * is at index among the first count stars of layer; its sparkle depends on itself alone.
     */
    public void Update(int index, ShiningStar[] layer, int count, float dt) {
        if (m_bRising) {
            m_fScale += WpConst.DOT_SCALE_FADE * dt;
            if (m_fScale >= m_fMaxScale) {
                m_fScale = m_fMaxScale;
                m_bRising = false;
                m_bFalling = true;
            }
        } else if (m_bFalling) {
            m_fScale -= WpConst.DOT_SCALE_FADE * dt;
            if (m_fScale <= WpConst.DOT_SCALE_NORMAL) {
                m_fScale = WpConst.DOT_SCALE_NORMAL;
                m_bFalling = false;
                GenerateSparkleTime(m_Rand);
            }
        } else if (m_fSparkleMaxTicks != WpConst.DOT_NONE_SPARKLE_TICKS) {
            m_fSparkleWait -= dt;
            if (m_fSparkleWait <= 0.0f) {
                m_bRising = true;
            }
        }
    }

    /**
     * Drifts in the star's direction at its speed, bouncing off the screen's edges less the
     * radius.
     */
    public void UpdatePositions(float dt) {
        m_fPosX += m_fDirX * m_fSpeed * dt;
        m_fPosY += m_fDirY * m_fSpeed * dt;
        if (m_fPosX < m_fRadius) {
            m_fPosX = m_fRadius;
            m_fDirX = Math.abs(m_fDirX);
        } else if (m_fPosX > m_fWidth - m_fRadius) {
            m_fPosX = m_fWidth - m_fRadius;
            m_fDirX = -Math.abs(m_fDirX);
        }
        if (m_fPosY < m_fRadius) {
            m_fPosY = m_fRadius;
            m_fDirY = Math.abs(m_fDirY);
        } else if (m_fPosY > m_fHeight - m_fRadius) {
            m_fPosY = m_fHeight - m_fRadius;
            m_fDirY = -Math.abs(m_fDirY);
        }
    }

    /**
     * Mirrors the star through the screen's centre, its direction with it.
     */
    public void InverseAxis() {
        m_fPosX = m_fWidth - m_fPosX;
        m_fPosY = m_fHeight - m_fPosY;
        m_fDirX = -m_fDirX;
        m_fDirY = -m_fDirY;
    }

    public float GetPosXWorld() {
        return m_fPosX - m_fWidth / 2.0f;
    }

    public float GetPosYWorld() {
        return m_fPosY - m_fHeight / 2.0f;
    }

    public float GetScale() {
        return m_fScale;
    }

    public float GetRadius() {
        return m_fRadius;
    }
}
