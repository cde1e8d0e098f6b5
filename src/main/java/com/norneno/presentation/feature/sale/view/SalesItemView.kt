/*
 * Binds one Sale to a card inflated from a layout. The open or closed state lives on the Sale
 * itself in isShowDetail, not in the view, so rebinding the same Sale with setSale restores it.
 */
package com.norneno.presentation.feature.sale.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.bindView
import app.dialogs.setVisible
import com.norneno.data.dto.sale.Sale
import com.norneno.presentation.base.view.WebImageView
import ru.NorneNo.KemerovoHoshiboshi.R

// A sale's card: picture and name; a tap expands or collapses its description
class SalesItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val image: WebImageView by bindView(R.id.saleImage)
    private val name: TextView by bindView(R.id.saleName)
    private val description: TextView by bindView(R.id.saleDescription)
    /**
     * Null until setSale runs, so taps before binding do nothing.
     */
    private var sale: Sale? = null

    init {
        setOnClickListener {
            sale?.let {
                // The Sale's flag is flipped in place, so anything else holding this Sale sees the
                // new state.
                it.isShowDetail = !it.isShowDetail
                showDetail(it)
            }
        }
    }

    fun setSale(sale: Sale) {
        this.sale = sale
        image.setVisible(sale.offer.image != null)
        image.loadImage(sale.offer.image)
        name.text = sale.offer.name
        description.text = sale.offer.description
        showDetail(sale)
    }

    /**
     * Stays hidden when expanded if the description is null or empty.
     */
    private fun showDetail(sale: Sale) = description.setVisible(sale.isShowDetail && !sale.offer.description.isNullOrEmpty())
}
