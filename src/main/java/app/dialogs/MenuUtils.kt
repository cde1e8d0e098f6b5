package app.dialogs

import android.graphics.Typeface
import android.util.SparseArray
import android.widget.TextView
import app.location.LocationStore
import java.math.BigDecimal
import java.math.RoundingMode

object SparseArrayUtils {

    /**
     * Null counts as empty.
     */
    fun isEmpty(array: SparseArray<*>?) = array == null || array.size() == 0

    /**
     * SparseArray.remove ignores keys that are not present.
     */
    fun removeKeys(array: SparseArray<*>, keys: List<Int>) = keys.forEach { array.remove(it) }
}

object CollectionUtils {

    /**
     * Null counts as empty.
     */
    fun isEmpty(collection: Collection<*>?) = collection.isNullOrEmpty()
}

// The price rounded as the city's currency is
fun Double.formatPrice(): String = BigDecimal.valueOf(this).setScale(LocationStore.getRound(), RoundingMode.HALF_UP).toPlainString()

// The price in the country's cost format ("%s ₽")
fun Double.toCostText(): String = LocationStore.getCostFormat().ifEmpty { "%s" }.format(formatPrice())

// The shop's font, when its settings name one
fun TextView.applyFont(fontFamily: String?) {
    // A null family keeps the current typeface. The style is always normal.
    if (fontFamily != null) typeface = Typeface.create(fontFamily, Typeface.NORMAL)
}
