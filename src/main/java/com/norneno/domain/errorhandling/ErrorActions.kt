/*
 * Each retry object exposes a (Context) -> Unit function that an error dialog's button runs.
 * MessageAction binds one such function to a context, and when applied to a DialogBuilder it adds
 * an OK button that calls that function. Actions that need an Activity or AdditionalPresenter cast
 * the context with as? and do nothing when the cast fails. Several retries share the openMenu or
 * nothing lambda, so editing either one changes all of those retries at once.
 */
package com.norneno.domain.errorhandling

import android.app.Activity
import android.content.Context
import app.dialog.DialogBuilder
import app.location.SessionHolder
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.navigation.AdditionalPresenter

// What the error dialogs' buttons do

private val openMenu: (Context) -> Unit = { (it as? AdditionalPresenter)?.openMenuItem(MenuTypeItem.MENU) }

private val nothing: (Context) -> Unit = {}

object CloseAction {
    val action: (Context) -> Unit = { (it as? Activity)?.finishAffinity() }
}

// The chain no longer works: the app closes
object ChainNotWorkRetry {
    val action = CloseAction.action
}

object FindLocationRetry {
    val action: (Context) -> Unit = { (it as? AdditionalPresenter)?.openMenuItem(MenuTypeItem.LOCATION) }
}

object ClientNotFoundRetry {
    val action: (Context) -> Unit = { SessionHolder.setSession(null) }
}

object WorkTimeRetry {
    val action = openMenu
}

object ConnectionRetry {
    val action = openMenu
}

object EmptyFoodRetry {
    val action = openMenu
}

object FindItemRetry {
    val action = openMenu
}

object InfoDeliveryRetry {
    val action = openMenu
}

object FoodNotStockRetry {
    val action = openMenu
}

object NoInternetRetry {
    val action = nothing
}

object UnknownRetry {
    val action = nothing
}

object CallRetry {
    val action = nothing
}

// The message's one button: runs the error's action
open class MessageAction(private val function: ((Context) -> Unit)?, private val context: Context) : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        // A null function still adds the OK button, and pressing it then runs nothing.
        builder.okButton { function?.invoke(context) }
    }
}

class ResourceAction(function: ((Context) -> Unit)?, context: Context) : MessageAction(function, context)
