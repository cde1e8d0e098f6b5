/*
 * A button tinted with the theme's accent colour, with the text colour of the colorButtonText
 * attribute, both set once when it is made.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.dialogs.accentColor
import app.dialogs.getColorCompatAttr
import ru.NorneNo.KemerovoHoshiboshi.R

// The screens' main button, in the accent colour
class PrimaryButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    init {
        // A background tint recolours the button's own background instead of replacing it.
        supportBackgroundTintList = ColorStateList.valueOf(context.accentColor())
        setTextColor(context.getColorCompatAttr(R.attr.colorButtonText))
    }
}
