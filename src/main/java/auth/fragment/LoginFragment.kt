/*
 * Shows the login form and submits it as an AuthRequest through norneNoController. When the server
 * reports an SMS sent or a call waiting, the flow moves to the code screen in PIN state; otherwise
 * the login screen is popped. handleError turns each known exception into a dialog, a captcha
 * reset or a navigation step. A SessionException clears the stored session and resends the same
 * data once, with isRetry limiting this to one automatic retry per user submit.
 */
package auth.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.location.SessionHolder
import app.dialogs.showDialog
import app.base.fragment.ToolbarFragment
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.ws.response.AuthResponse
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.errorhandling.ErrorHandler
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.ClientFieldsException
import com.norneno.domain.exception.InitCaptchaException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ReferralCodeHaveOrdersException
import com.norneno.domain.exception.ReferralCodeNotFountException
import com.norneno.domain.exception.ReferralCodeRegistrationException
import com.norneno.domain.exception.SessionException
import com.norneno.domain.exception.WrongCaptchaException
import com.norneno.domain.helpers.json.AuthJsonMapper
import com.norneno.domain.requests.AuthRequest
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.auth.view.AuthState
import com.norneno.presentation.feature.auth.view.AuthType
import com.norneno.presentation.feature.auth.view.LoginViewImpl
import com.norneno.presentation.utils.KeyboardUtils
import ru.NorneNo.KemerovoHoshiboshi.R

class LoginFragment : ToolbarFragment() {

    /**
     * Set to true just before the automatic session retry and reset to false on every user submit.
     */
    private var isRetry = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KeyboardUtils.hideKeyboard(this)
        setupToolbar(requireView().findViewById<FSToolbar>(R.id.loginToolbar))
        // A fresh submit clears isRetry so it gets its own single session retry.
        requireView().findViewById<LoginViewImpl>(R.id.loginView).setOnSubmitListener {
            isRetry = false
            submitAuth(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun submitAuth(auth: AuthDto) {
        val authJsonObject = AuthJsonMapper.map(auth)
        val authRequest = AuthRequest(authJsonObject)
        val request = AsyncRequest<AuthResponse>().apply {
            // The form view is looked up at submit time and is null if the fragment's view is
            // already gone.
            setProgressView(this@LoginFragment.view?.findViewById<LoginViewImpl>(R.id.loginView))
            onError {
                handleError(auth, it)
            }
            onSuccess { response ->
                val authDto = response.auth
                if (authDto?.isSmsSend == true || authDto?.isCallWaiting == true) {
                    val type = when {
                        // A waiting call takes precedence: if both flags are true, the type is
                        // CALL rather than SMS.
                        authDto?.isCallWaiting == true -> AuthType.CALL
                        else -> AuthType.SMS
                    }
                    showCodeScreen(auth, null, AuthState.PIN, type)
                } else {
                    // With neither flag set, no code step is needed, so the login screen is simply
                    // popped.
                    Router.back()
                }
            }
        }
        norneNoController.execute(authRequest, request)
    }

    // clears the stored session and sends the request again
    private fun retryWithSession(auth: AuthDto) {
        SessionHolder.setSession(null)
        // Re-sends the same AuthDto, so the retry repeats the user's original input.
        submitAuth(auth)
    }

    private fun showCodeScreen(auth: AuthDto, fieldError: FieldError?, state: AuthState, type: AuthType) {
        Router.navigate(
            ProductNavigator.authCode(auth, fieldError, state, type),
            false
        )
        // The form is emptied after navigating, so it is blank when the user comes back.
        requireView().findViewById<LoginViewImpl>(R.id.loginView).clearForm()
    }

    private fun handleError(auth: AuthDto, throwable: Throwable) {
        when (throwable) {
            is NoInternetException -> {
                showDialog(R.string.error_loading) { }
            }
            is ClientFieldsException -> {
                // Missing client fields send the user to the code screen in SIGN_UP state with the
                // server's field error, which AuthCodeFragment passes to its view.
                showCodeScreen(auth, throwable.fieldError, AuthState.SIGN_UP, AuthType.CALL)
            }
            is InitCaptchaException,
            is WrongCaptchaException -> {
                view?.findViewById<LoginViewImpl>(R.id.loginView)?.resetCaptcha()
                showDialog(R.string.general_error_captcha) { }
            }
            is SessionException -> {
                // A second SessionException in the same submit shows nothing and is not retried.
                if (!isRetry) {
                    isRetry = true
                    retryWithSession(auth)
                }
            }
            is ReferralCodeNotFountException -> {
                showDialog(R.string.auth_error_referral_code) { }
            }
            is ReferralCodeHaveOrdersException -> {
                showDialog(R.string.auth_error_referral_code_registration) { }
            }
            is ReferralCodeRegistrationException -> {
                showDialog(R.string.auth_error_referral_code_already_use_registration) { }
            }
            is LimitIntervalException -> {
                // The dialog shows the exception's own message text.
                showDialog(throwable.message) { }
            }
            else -> {
                ErrorHandler().handleError(throwable)
            }
        }
    }

    companion object {

        fun create(): LoginFragment {
            // Unlike AuthCodeFragment, this screen takes no arguments.
            return LoginFragment()
        }
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
