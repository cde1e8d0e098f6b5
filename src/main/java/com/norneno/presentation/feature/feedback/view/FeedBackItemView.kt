/*
 * Fills a review row whose two TextViews come from its inflated layout; bind chooses the title by
 * userType and sets the comment.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.bindView
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.domain.helpers.StringResources
import ru.NorneNo.KemerovoHoshiboshi.R

// A review of the list: its author, or for the user's own its moderation state, above its text
class FeedBackItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title by bindView<TextView>(R.id.feedback_item_title)
    private val comment by bindView<TextView>(R.id.feedback_item_comment)

    fun bind(item: FeedBack, userType: UserType?) {
        // The user's own reviews show their published or on-moderation state instead of an author.
        // Any other or null userType shows item.name.
        title.text = if (userType == UserType.MINE) {
            StringResources.getString(if (item.published) R.string.feedback_published else R.string.feedback_on_moderation)
        } else {
            item.name
        }
        comment.text = item.comment
    }
}
