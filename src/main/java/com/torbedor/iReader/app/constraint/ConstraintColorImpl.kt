/*
 * All eight colors resolve to Color.TRANSPARENT. The transpose, soft and strong values read color,
 * and the weak values read soft or transposeSoft, so getColor alone decides every result.
 */
package com.torbedor.iReader.app.constraint

import android.graphics.Color
import com.dj.api.component.ui.ConstraintColor

/**
 * 约束色空实现：所有颜色均回落到 [getColor]
 */
class ConstraintColorImpl : ConstraintColor {
    override fun getColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getTranspose(): Int {
        return color
    }

    override fun getSoft(): Int {
        return color
    }

    override fun getStrong(): Int {
        return color
    }

    override fun getWeak(): Int {
        // Traced: weak reads soft, which reads color, which is TRANSPARENT.
        return soft
    }

    override fun getTransposeSoft(): Int {
        return transpose
    }

    override fun getTransposeStrong(): Int {
        return transpose
    }

    override fun getTransposeWeak(): Int {
        return transposeSoft
    }

    override fun getVersion(): Int {
        return 25152256
    }
}
