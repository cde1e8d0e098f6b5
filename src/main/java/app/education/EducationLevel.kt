/*
 * Lists education levels, each tied to the string resource holding its display label.
 */
package app.education

import androidx.annotation.StringRes
import ru.NorneNo.KemerovoHoshiboshi.R

enum class EducationLevel(@param:StringRes val labelRes: Int) {
    HIGHER(R.string.education_higher),
    SECONDARY(R.string.education_secondary),
    ELEMENTARY(R.string.education_elementary),
    SPECIAL(R.string.education_special),
    WITHOUT(R.string.education_without)
}
