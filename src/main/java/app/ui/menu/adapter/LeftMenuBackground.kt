/*
 * Builds the background for left menu entries, shaded when pressed or activated and transparent
 * otherwise. From Lollipop on, pressing shows a ripple in the shadow color over a layer that
 * shades only the activated state; older versions use a plain state list for both states.
 */
package app.ui.menu.adapter

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build

import app.dialogs.getColorCompat

import ru.NorneNo.KemerovoHoshiboshi.R

object LeftMenuBackground {

	fun getBackground(context: Context): Drawable {
		val shadow = context.getColorCompat(R.color.shadow_color_left_menu, false)
		val transparent = Color.TRANSPARENT
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			createRippleDrawable(shadow, transparent)
		} else {
			createStateDrawable(shadow, transparent)
		}
	}

	private fun createStateDrawable(shadow: Int, transparent: Int): Drawable {
		val drawable = StateListDrawable()
		drawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(shadow))
		drawable.addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(shadow))
		// A state list uses the first entry that matches, and the empty state set matches every
		// state, so this entry must come last or it would hide the shaded ones.
		drawable.addState(intArrayOf(), ColorDrawable(transparent))
		return drawable
	}

	private fun createActivatedDrawable(shadow: Int, transparent: Int): Drawable {
		val drawable = StateListDrawable()
		drawable.addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(shadow))
		drawable.addState(intArrayOf(), ColorDrawable(transparent))
		return drawable
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private fun createRippleDrawable(shadow: Int, transparent: Int): Drawable {
		// A single empty state set with one color makes the ripple use the shadow color in every
		// state.
		val colorStateList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(shadow))
		val content = createActivatedDrawable(shadow, transparent)
		return RippleDrawable(colorStateList, content, null)
	}
}
