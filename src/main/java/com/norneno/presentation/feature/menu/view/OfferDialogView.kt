/*
 * Lays out a special offer in code as a vertical stack: the picture at full width and 160 dp high,
 * then the name, then the description. bind fills these views from an offer and can be called
 * again for another one.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.widget.LinearLayout
import app.dialogs.dpToPx
import app.dialogs.setVisible
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseTextView

// A special offer's picture, name and description, for its dialog
class OfferDialogView(context: Context) : LinearLayout(context) {

    private val image = WebImageView(context)
    private val name = BaseTextView(context)
    private val description = BaseTextView(context)

    init {
        orientation = VERTICAL
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(160)))
        addView(name)
        addView(description)
    }

    fun bind(offer: SpecialOffer) {
        // An offer without a picture hides the image, so the name moves to the top.
        image.setVisible(offer.image != null)
        offer.image?.let { image.loadImage(it) }
        name.text = offer.name
        description.text = offer.description
    }
}
