package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.dialogs.accentColor
import app.dialogs.dimenPixels
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * A list of choices, the selected one in the accent colour. A tap on another choice passes it to
 * clickListener; a tap on the selected one just calls callback.
 */
class BottomPickerView(context: Context) : ScrollView(context) {

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(list)
    }

    fun <T : Any> setItems(items: List<T>, selected: T?, transform: (T) -> String, callback: () -> Unit, clickListener: (T) -> Unit) {
        list.removeAllViews()
        items.forEach { item ->
            list.addView(TextView(context).apply {
                text = transform(item)
                gravity = Gravity.CENTER
                minHeight = R.dimen.dialog_button_height.dimenPixels()
                if (item == selected) {
                    setTextColor(context.accentColor())
                    typeface = Typeface.DEFAULT_BOLD
                }
                setOnClickListener { if (item == selected) callback() else clickListener(item) }
            })
        }
    }

    fun setStringItems(items: List<String>, selected: String?, callback: () -> Unit, clickListener: (String) -> Unit) =
        setItems(items, selected, { it }, callback, clickListener)
}
