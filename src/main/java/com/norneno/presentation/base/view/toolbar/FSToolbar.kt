/*
 * A Toolbar whose navigation button and menu actions show a word beside their icon.
 * setNavigationIcon wraps any icon except null or a DrawerArrowDrawable in WordIcon, which draws
 * the icon and, to its right, the navigation description or the back string. addAction adds an
 * always-shown menu item whose action view is a TextView with the action's drawable and title and
 * which calls the action's click.
 */
package com.norneno.presentation.base.view.toolbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import app.dialogs.dpToPx
import app.dialogs.getColorCompatAttr
import ru.NorneNo.KemerovoHoshiboshi.R

// The screens' toolbar
class FSToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {

    /**
     * Adapts a Kotlin lambda to the toolbar's View.OnClickListener.
     */
    fun setNavigationClickListener(listener: () -> Unit) {
        setNavigationOnClickListener { listener() }
    }

    // The icons are plain stand-in shapes: the navigation button shows its word (its description, else Back) beside its icon
    override fun setNavigationIcon(icon: Drawable?) = super.setNavigationIcon(
        if (icon == null || icon is DrawerArrowDrawable) icon
        else WordIcon(icon, navigationContentDescription?.toString() ?: context.getString(R.string.general_back), context)
    )

    fun addAction(action: ToolbarAction) {
        // The item's title comes from the action's string resource, which also labels the item in
        // accessibility and overflow lists.
        menu.add(action.title).apply {
            // the icon is a plain stand-in shape: the action shows its word beside it
            actionView = TextView(context).apply {
                setText(action.title)
                setTextColor(context.getColorCompatAttr(R.attr.colorToolbarIcon))
                setCompoundDrawablesRelativeWithIntrinsicBounds(action.icon, 0, 0, 0)
                compoundDrawablePadding = context.dpToPx(4)
                setPaddingRelative(0, 0, context.dpToPx(16), 0)
                setOnClickListener { action.click?.invoke() }
            }
            // Always shown, so the custom action view sits on the bar instead of the overflow
            // menu.
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }
}

// An icon with its word on its right, a gap apart and a gap before what follows
private class WordIcon(private val icon: Drawable, private val word: String, context: Context) : Drawable() {
    /**
     * Used twice: between the icon and the word, and after the word.
     */
    private val gap = context.dpToPx(8)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorCompatAttr(R.attr.colorToolbarIcon)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
    }

    /**
     * At density 2, a 48 px icon, 16 px gaps and a 60 px word give a width of 48 + 32 + 60 = 140.
     */
    override fun getIntrinsicWidth() = icon.intrinsicWidth + 2 * gap + paint.measureText(word).toInt()

    override fun getIntrinsicHeight() = icon.intrinsicHeight

    override fun draw(canvas: Canvas) {
        // The icon keeps its intrinsic width at the left edge and stretches to the full height of
        // the bounds.
        icon.setBounds(bounds.left, bounds.top, bounds.left + icon.intrinsicWidth, bounds.bottom)
        icon.draw(canvas)
        // Ascent is negative, so subtracting half of ascent plus descent from the centre line puts
        // the baseline where the text sits vertically centred.
        canvas.drawText(word, (icon.bounds.right + gap).toFloat(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint)
    }

    override fun setAlpha(alpha: Int) {
        icon.alpha = alpha
        paint.alpha = alpha
    }

    /**
     * Only the icon takes the filter; the word keeps the paint's toolbar color.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        icon.colorFilter = colorFilter
    }

    /**
     * Reported as translucent because the text leaves most of the area uncovered.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
