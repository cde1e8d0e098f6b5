/*
 * Picks the drawable shown next to a bonus entry from its type. Order bonuses take their icon from
 * the activity field, and a null or unlisted type gets the handshake icon.
 */
package com.norneno.domain.helpers

import androidx.annotation.DrawableRes
import app.dialogs.getOrderIcon
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.bonuses.BonusType
import ru.NorneNo.KemerovoHoshiboshi.R

object BonusIconMapper {

    @DrawableRes
    fun getBonusIcon(type: BonusType?, activityField: ActivityField): Int {
        return when (type) {
            BonusType.REGISTRATION -> R.drawable.ic_registration
            BonusType.BIRTHDAY -> R.drawable.ic_birthday

            BonusType.ORDER -> activityField.getOrderIcon()

            BonusType.GIFT -> R.drawable.ic_giftbox
            BonusType.PROMO_CODE -> R.drawable.ic_promo_code
            BonusType.FEEDBACK -> R.drawable.ic_comment

            else -> R.drawable.ic_handshake
        }
    }
}
