package com.norneno.data.dto.feedback

import androidx.annotation.StringRes
import ru.NorneNo.KemerovoHoshiboshi.R

// A review: its author, text and type; published once the moderator has checked it
data class FeedBack(
    val id: String = "",
    val name: String? = null,
    val comment: String? = null,
    val type: FeedBackType? = null,
    val published: Boolean = false
)

// What a review is about, chosen by its author
enum class FeedBackType(@StringRes val title: Int) {
    /**
     * Each type carries the string resource of its title.
     */
    PRAISE(R.string.feedback_type_praise),
    COMPLAINT(R.string.feedback_type_complaint),
    SUGGESTION(R.string.feedback_type_suggestion)
}

// An order of the user's that awaits a review
class FeedBackOrder(val id: String = "", val number: String? = null)
