package app.dialogs

import androidx.annotation.DrawableRes
import com.norneno.data.dto.ActivityField

object DrawableResources {

    // The icon of what the shop sells
    @DrawableRes
    fun getIcon(field: ActivityField): Int = field.getOrderIcon()
}
