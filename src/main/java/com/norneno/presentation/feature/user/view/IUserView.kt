package com.norneno.presentation.feature.user.view

import com.norneno.data.dto.User
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.toolbar.FSToolbar

// The profile's view: the client's data, the birthday form, refresh and logout
interface IUserView : LoadingView {
    val toolbar: FSToolbar?
    fun setOnBirthdayChanged(listener: (name: String, birthday: String?) -> Unit)
    fun setOnRefresh(listener: () -> Unit)
    fun setOnLogoutClick(listener: () -> Unit)
    fun showUser(user: User?)
    fun onBirthdayUpdated()
    fun onBirthdayUpdateFailed()
}
