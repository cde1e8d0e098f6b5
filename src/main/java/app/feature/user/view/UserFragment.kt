/*
 * Shows the signed-in user's profile and handles refreshing it, changing the birthday and logging
 * out. Once the layout is inflated, the fragment finds the IUserView, wires its toolbar and its
 * callbacks to private request methods, and then starts an initial load. Each request builds an
 * AsyncRequest with the user view as progress view plus error and success handlers, and passes it
 * to norneNoController. The userView field is shared by every handler and is null before
 * onViewCreated and after onDestroyView, so handlers use safe calls.
 */
package app.feature.user.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.fragment.ToolbarFragment
import app.dialogs.showDialog
import app.location.SessionHolder
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.ClientResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.exception.UpdateBirthdayException
import com.norneno.domain.params.BirthdayRequest
import com.norneno.domain.params.LogoutRequest
import com.norneno.domain.params.UserLoadRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.feature.user.view.IUserView
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * [UserFragment] answers for logic of showing user data and interactions with it
 */
class UserFragment : ToolbarFragment() {

    /**
     * Set in onViewCreated and cleared in onDestroyView; every access is a safe call, so callbacks
     * that finish after the view is gone change no UI.
     */
    private var userView: IUserView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets this fragment take part in the toolbar options menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        userView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view with id userView must implement IUserView, or this cast throws
        // ClassCastException.
        userView = view.findViewById<View>(R.id.userView) as IUserView

        userView?.let {
            it.toolbar?.let { setupToolbar(it); it.setTitle(R.string.client_title) }

            it.setOnBirthdayChanged { name, birthday ->  updateBirthday(name, birthday) }
            // Pull-to-refresh passes false, while the first load after view creation keeps the
            // default of true.
            it.setOnRefresh { loadUser(false) }
            it.setOnLogoutClick { logout() }
        }

        loadUser()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * loadCache is passed straight to the controller's execute call; the default true is used for
     * the first load and false for a refresh.
     */
    private fun loadUser(loadCache: Boolean = true) {
        val params = UserLoadRequest()
        val asyncRequest = AsyncRequest<ClientResponse>().apply {
            setProgressView(userView)
            onError {
                // With no session, the user is sent to the main menu, and without internet a
                // dialog appears; any other error gets neither.
                if (it is SessionNotFountException) {
                    navigationListener?.openMenuItem(MenuTypeItem.MENU)
                } else if (it is NoInternetException) {
                    showDialog(R.string.client_error_update) {}
                }
            }
            onSuccess {
                drawerListener?.hideProgress()
                userView?.showUser(it.data)
            }
        }

        norneNoController.execute(params, asyncRequest, loadCache)
    }

    /**
     * Both outcomes call clearSession, so the local session is cleared even when the logout
     * request fails.
     */
    private fun logout() {
        norneNoController.execute(LogoutRequest(), AsyncRequest<ClientResponse>().apply {
            setProgressView(userView)
            onError { clearSession() }
            onSuccess {
                clearSession()
            }
        })
    }

    private fun clearSession() {
        norneNoController.clearSession(true)
        drawerListener?.hideProgress()
        // The shared holder is emptied along with the controller's session, so both start the next
        // login from no session.
        SessionHolder.setSession(null)
        // MENU and then PROFILE are opened, each clearing history, so PROFILE is the last item
        // requested.
        navigationListener?.openMenuItem(MenuTypeItem.MENU, clearHistory = true)
        navigationListener?.openMenuItem(MenuTypeItem.PROFILE, clearHistory = true)
    }

    /**
     * birthday may be null, and it is passed into BirthdayRequest unchanged.
     */
    private fun updateBirthday(name: String, birthday: String?) {
        val params = BirthdayRequest(name, birthday)
        val asyncRequest = AsyncRequest<ClientResponse>().apply {
            setProgressView(userView)
            onError {
                if (it is UpdateBirthdayException) {
                    showDialog(R.string.general_error_birthday) {}
                } else if (it is NoInternetException) {
                    showDialog(R.string.client_error_update) {}
                } else if (it is SessionNotFountException) {
                    navigationListener?.openMenuItem(MenuTypeItem.MENU)
                }

                // Runs after the type-specific handling for every error, so the view always learns
                // that the update failed.
                userView?.onBirthdayUpdateFailed()
            }
            onSuccess {
                drawerListener?.hideProgress()
                userView?.onBirthdayUpdated()
                showDialog(R.string.client_updated) {}
            }
        }

        norneNoController.execute(params, asyncRequest)
    }

    companion object {

        /**
         * Creates new instance of [UserFragment]
         * @return instance of fragment
         */
        fun newInstance(): UserFragment {
            return UserFragment()
        }
    }
}
