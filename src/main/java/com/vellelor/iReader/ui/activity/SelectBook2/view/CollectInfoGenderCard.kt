/*
 * Custom card that shows a bold one-line title, a one-line content text below it, and an arrow
 * icon at the end, centered vertically. Texts, color and drawables come from styled attributes
 * that are read before any child view is created. The three child views are exposed so callers can
 * change them after construction.
 */
package com.vellelor.iReader.ui.activity.SelectBook2.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.tools.Util

class CollectInfoGenderCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val titleView: TextView
    val contentView: TextView
    val arrowView: ImageView

    private var backgroundDrawable: Drawable? = null
    private var arrowDrawable: Drawable? = null
    private var textColor: Int = Color.BLACK
    private var contentText: String? = ""
    private var titleText: String? = ""

    /**
     * readAttributes must run before the children are built, because each child copies the color,
     * texts and drawable at creation and never sees later changes to these fields.
     */
    init {
        val margin = Util.dipToPixel2(8)
        val paddingTopBottom = Util.dipToPixel2(16)
        Util.dipToPixel2(18)
        val paddingStartEnd = Util.dipToPixel2(20)
        readAttributes(context, attrs, defStyleAttr)

        setBackground(backgroundDrawable)
        // The padding is 20dp at start and end and 16dp at top and bottom, converted to pixels.
        setPadding(paddingStartEnd, paddingTopBottom, paddingStartEnd, paddingTopBottom)

        val titleId = R.id.id_tv_title
        val contentId = R.id.id_content
        val arrowIconId = R.id.id_arrow_right

        // 标题 TextView
        titleView = TextView(context).apply {
            id = titleId
            getPaint().setFakeBoldText(true)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setTextColor(textColor)
            setText(titleText)

            // A width of 0 with start and end constraints makes the title span from the parent's
            // start to the arrow's start, so a long title ellipsizes before the icon.
            val lp = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.startToStart = LayoutParams.PARENT_ID
            lp.topToTop = LayoutParams.PARENT_ID
            // The arrow id is referenced before that view is added; ConstraintLayout resolves
            // constraints by id at layout time.
            lp.endToStart = arrowIconId
            addView(this, lp)
        }

        // 内容 TextView
        contentView = TextView(context).apply {
            id = contentId
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(textColor)
            setText(contentText)

            val lp = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.startToStart = LayoutParams.PARENT_ID
            // Placed under the title with the 8dp margin, sharing the title's horizontal span.
            lp.topToBottom = titleId
            lp.endToStart = arrowIconId
            lp.topMargin = margin
            addView(this, lp)
        }

        // 箭头图标 ImageView
        arrowView = ImageView(context).apply {
            id = arrowIconId
            setImageDrawable(arrowDrawable)

            val lp = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Tying both top and bottom to the parent centers the icon vertically inside the
            // padding.
            lp.endToEnd = LayoutParams.PARENT_ID
            lp.topToTop = LayoutParams.PARENT_ID
            lp.bottomToBottom = LayoutParams.PARENT_ID

            addView(this, lp)
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CollectInfoGenderCard,
            defStyleAttr,
            0
        )
        // Values are read by raw position in the styleable array, so reordering that declaration
        // would shift which value lands in each field; a missing string yields null, which shows
        // as empty text.
        titleText = typedArray.getString(4)
        contentText = typedArray.getString(3)
        arrowDrawable = typedArray.getDrawable(0)
        backgroundDrawable = typedArray.getDrawable(1)
        textColor = typedArray.getColor(2, Color.BLACK)
        // The array is returned to the pool here, so no reads may follow.
        typedArray.recycle()
    }

}
