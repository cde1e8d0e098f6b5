/*
 * The client's gender, each value with the string shown as its hint.
 */
package com.norneno.data.dto

import androidx.annotation.StringRes
import ru.NorneNo.KemerovoHoshiboshi.R

enum class Gender(@StringRes val hintRes: Int) {
    MALE(R.string.gender_male),
    FEMALE(R.string.gender_female)
}
