/*
 * Context extension helpers that start other screens through intents, read colors, drawables and
 * dimensions from resources, and compute screen-size values for layouts. The color lookups send
 * the accent and main color ids to AccentColorHelper, so callers get the runtime accent instead of
 * the static resource value. getDrawableColor does all drawable loading, and getDrawableCompat and
 * getBitmapFromVectorDrawable build on it. browse and writeEmail return false when no activity
 * handles their intent, while openAppSettings lets that exception propagate.
 */
package app.dialogs

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.norneno.domain.device.DeviceInfo
import com.norneno.domain.helpers.ErrorLogger
import com.norneno.presentation.utils.accent.AccentColorHelper
import ru.NorneNo.KemerovoHoshiboshi.R

@ColorInt
fun Context.accentColor(): Int = AccentColorHelper.getAccentColor(this)

/**
 * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so callers
 * outside an Activity should pass inNewTask as true.
 */
fun Context.browse(url: String, inNewTask: Boolean): Boolean {
	return try {
		val i = Intent(Intent.ACTION_VIEW)
		i.data = Uri.parse(url)
		if (inNewTask) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		}
		startActivity(i)
		true
	} catch (e: ActivityNotFoundException) {
		e.printStackTrace()
		false
	}

}

/**
 * A null label falls back to the app_name string, and a null text gives an empty clip.
 */
fun Context.copyToClipboard(label: String?, text: String?) {
	val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
	val clip = ClipData.newPlainText(
			label ?: getStringById(R.string.app_name),
			text ?: ""
	)
	clipboard.primaryClip = clip
}

/**
 * Asks the package manager which activities would take an ACTION_CALL intent for a sample tel:
 * number, and returns false when the package manager is null or nothing matches.
 */
fun Context.deviceCanCall(): Boolean {
    val intent = Intent(Intent.ACTION_CALL)
    intent.data = Uri.parse("tel:5551231234")

    val resolveInfo = packageManager?.queryIntentActivities(intent, 0) ?: return false
    return resolveInfo.hasItems()
}

/**
 * Truncates toward zero: 10dp at density 1.5 gives 15px, and 10.3dp at density 1.5 (15.45) also
 * gives 15.
 */
fun Context.dpToPx(dp: Float): Int = (resources.displayMetrics.density * dp).toInt()

fun Context.dpToPx(dp: Int): Int = (resources.displayMetrics.density * dp).toInt()

/**
 * The accent and main color ids resolve to the runtime accent unless the flag is false.
 */
fun Context.getColorCompat(@ColorRes colorRes: Int, changeToAccentColorIfRequires: Boolean = true): Int {
	return if (changeToAccentColorIfRequires && isAccentOrMainColor(colorRes)) {
		accentColor()
	} else {
		ContextCompat.getColor(this, colorRes)
	}
}

/**
 * Passing false reads the static accent resource, so a theme attribute that resolves to it is
 * swapped for the runtime accent. An attribute that does not resolve yields black.
 */
fun Context.getColorCompatAttr(@AttrRes colorAttr: Int): Int {
	val typedValue = TypedValue()

	val theme = this.theme
	if (theme.resolveAttribute(colorAttr, typedValue, true)) {
		val accentColor = getColorCompat(R.color.color_accent, false)
		return if (accentColor == typedValue.data) {
			accentColor()
		} else {
			typedValue.data
		}
	}

	return Color.BLACK
}

@Throws(Resources.NotFoundException::class)
fun Context.getDimensionPixel(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Context.getDrawableAccentColor(@DrawableRes drawableRes: Int): Drawable? = AccentColorHelper.getAccentDrawable(this, drawableRes)

/**
 * Tries three loaders in turn and keeps the first non-null result. An exception is logged and the
 * drawable keeps whatever value it held before the failing call.
 */
fun Context.getDrawableColor(@DrawableRes drawableRes: Int, @ColorInt color: Int?): Drawable? {
	var drawable: Drawable? = null
	try {
		drawable = ContextCompat.getDrawable(this@getDrawableColor, drawableRes)
		if (drawable == null) {
			drawable = VectorDrawableCompat.create(resources, drawableRes, theme)
			if (drawable == null) {
				drawable = AppCompatResources.getDrawable(this@getDrawableColor, drawableRes)
			}
		}
	} catch (e: Exception) {
		ErrorLogger.log(e)
	}
	// MULTIPLY scales each channel by the color, so white areas take the color exactly and
	// transparent areas stay transparent.
	if (color != null) {
		drawable?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
	}
	return drawable
}

fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? = getDrawableColor(drawableRes, null)

/**
 * Draws the tinted drawable at its intrinsic size onto a new ARGB_8888 bitmap. Before Lollipop the
 * drawable is wrapped and mutated first.
 */
fun Context.getBitmapFromVectorDrawable(drawableId: Int, @ColorInt color: Int): Bitmap? {
	var drawable = getDrawableColor(drawableId, color) ?: return null

	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		drawable = DrawableCompat.wrap(drawable).mutate()
	}

	val bitmap = Bitmap.createBitmap(
			drawable.intrinsicWidth,
			drawable.intrinsicHeight,
			Bitmap.Config.ARGB_8888
	)
	val canvas = Canvas(bitmap)

	drawable.setBounds(0, 0, canvas.width, canvas.height)
	drawable.draw(canvas)

	return bitmap
}

/**
 * One column per full 300dp of width: 700dp gives 2, and anything under 300dp gives 0.
 */
fun Context.getListSpanCount(): Int = Math.floor(screenWidthDp() / 300.0).toInt()

/**
 * Tablets get 3 columns in landscape and 2 otherwise, and other devices always get 1.
 */
fun Context.getMenuSpanCount(): Int = if (DeviceInfo.isTablet) {
	if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		3
	} else {
		2
	}
} else 1

fun Context.screenHeightPx(): Int = resources.displayMetrics.heightPixels

fun Context.screenWidthDp(): Int = resources.configuration.screenWidthDp

fun Context.screenWidthPx(): Int = resources.displayMetrics.widthPixels

private fun isAccentOrMainColor(@ColorRes colorRes: Int) = (colorRes == R.color.color_accent || colorRes == R.color.main_color)

fun Context.isPortraitOrientation(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

fun Context.openAppSettings() {
	val intent = Intent(
			Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
			Uri.parse("package:$packageName")
	)
	intent.addCategory(Intent.CATEGORY_DEFAULT)
	// Assigning flags replaces any existing ones instead of adding to them.
	intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
	startActivity(intent)
}

/**
 * An empty or null subject or text is left out of the intent, and the mailto URI limits the choice
 * to email apps.
 */
fun Context.writeEmail(
	email: String,
	subject: String?,
	text: String?): Boolean {
	return try {
		val intent = Intent(Intent.ACTION_SENDTO).apply {
			data = Uri.parse("mailto:$email")
			if (!subject.isNullOrEmpty()) putExtra(Intent.EXTRA_SUBJECT, subject)
			if (!text.isNullOrEmpty()) putExtra(Intent.EXTRA_TEXT, text)
		}

		startActivity(intent)
		true
	} catch (ex: ActivityNotFoundException) {
		ex.printStackTrace()
		false
	}
}
