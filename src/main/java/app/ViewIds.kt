package app

import ru.NorneNo.KemerovoHoshiboshi.R

// The ids of the views that the screens look up
object ViewIds {
    val id_toolbar = R.id.id_toolbar
    val webPaymentToolbar = R.id.webPaymentToolbar
    val webPaymentWebView = R.id.webPaymentWebView
    val webPaymentProgressBar = R.id.webPaymentProgressBar
}
