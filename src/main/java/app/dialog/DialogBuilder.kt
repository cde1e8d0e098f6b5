package app.dialog

import android.view.Gravity
import androidx.annotation.StringRes
import com.norneno.data.dto.DialogModel
import com.norneno.domain.helpers.StringResources

/**
 * What a dialog shows besides its title, message and view: its buttons (in the order added), its
 * width and the message's gravity.
 */
class DialogBuilder {

    enum class DialogWidth { WIDTH_SMALL, WIDTH_LARGE }

    private val models = mutableListOf<DialogModel>()
    val buttons: List<DialogModel> get() = models

    var width = DialogWidth.WIDTH_SMALL
    var gravity = Gravity.CENTER

    fun button(@StringRes titleRes: Int, dismiss: Boolean = true, onClick: () -> Unit = {}) =
        button(StringResources.getString(titleRes), dismiss, onClick)

    fun button(title: String, dismiss: Boolean = true, onClick: () -> Unit = {}) {
        models += DialogModel(title, null, onClick, dismiss)
    }

    fun okButton(onClick: () -> Unit = {}) = button(android.R.string.ok, onClick = onClick)

    fun cancelButton(onClick: () -> Unit = {}) = button(android.R.string.cancel, onClick = onClick)
}
