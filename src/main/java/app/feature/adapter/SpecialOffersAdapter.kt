/*
 * Lists special offers as cards with an image and a name, and calls onItemClickListener with the
 * offer that was tapped. Each holder keeps the offer it last bound, so a click reports the item
 * currently shown. On bind, the card width is picked from orientation and item count. The image
 * load is then posted so it runs after that width is applied, with a flag telling it whether the
 * size changed since the last bind.
 */
package app.feature.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.applyFont
import app.dialogs.isPortraitOrientation
import app.dialogs.screenWidthPx
import app.dialogs.setWidthPx
import app.location.AppConfig
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseTextView
import ru.NorneNo.KemerovoHoshiboshi.R
import kotlin.math.roundToInt

class SpecialOffersAdapter : LoadMoreAdapter<SpecialOffer, SpecialOffersAdapter.SpecialOfferViewHolder>() {

    init {
        setHasMore(false)
    }

    override fun bindItem(holder: SpecialOfferViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SpecialOfferViewHolder {
        return SpecialOfferViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_special_offer, parent, false))
    }

    var onItemClickListener: ((SpecialOffer) -> Unit)? = null

    inner class SpecialOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set in bind and null until then; the click handler ignores taps while it is null.
         */
        private var offer: SpecialOffer? = null
        private val image: WebImageView = itemView.findViewById(R.id.specialOfferImage)
        private val name: BaseTextView = itemView.findViewById(R.id.specialOfferName)
        /**
         * Orientation seen when the holder was created, refreshed in updateImage to detect
         * rotation between binds.
         */
        private var orientation = itemView.context.resources.configuration.orientation

        init {
            itemView.setOnClickListener {
                val specialOffer = offer
                if (specialOffer != null) {
                    onItemClickListener?.invoke(specialOffer)
                }
            }
            image.setRadius(25, 10)
        }

        // Sizes the card for the current orientation and reloads the image when its size changed
        private fun updateImage(specialOffer: SpecialOffer) {
            val isSingle = itemCount == 1
            val screenWidth = itemView.context.screenWidthPx()
            // Portrait with one item fills the parent, and portrait with several uses 80% of the
            // screen, e.g. 1080 px gives 864 px; landscape uses 40%, e.g. 2000 px gives 800 px.
            val width = when {
                itemView.context.isPortraitOrientation() -> {
                    if (isSingle) ViewGroup.LayoutParams.MATCH_PARENT else (screenWidth * 0.8).roundToInt()
                }
                else -> {
                    (screenWidth * 0.4).roundToInt()
                }
            }
            // Missing layoutParams count as width 0, so the first bind always resizes the card.
            val hasWidthChanged = itemView.layoutParams?.width ?: 0 != width
            if (hasWidthChanged) {
                itemView.setWidthPx(width)
            }

            val isOrientationChanged = itemView.context.resources.configuration.orientation != orientation
            if (isOrientationChanged) {
                orientation = itemView.context.resources.configuration.orientation
            }
            val isSizeChanged = isOrientationChanged || hasWidthChanged

            // Posting defers the load until after the width change above has been laid out.
            itemView.post {
                image.loadImage(
                    specialOffer.image,
                    isClickable = true,
                    scaleType = ImageView.ScaleType.CENTER_CROP,
                    isFullSize = isSizeChanged
                )
            }
        }

        fun bind(specialOffer: SpecialOffer) {
            offer = specialOffer
            updateImage(specialOffer)
            name.text = specialOffer.name
            name.applyFont(AppConfig.fontFamily)
        }
    }
}
