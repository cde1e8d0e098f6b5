/*
 * Shows the code-entry step of phone authorization, driven entirely by the arguments bundle that
 * newInstance builds. onViewCreated reads the auth data, state and call type, pops the screen if a
 * required piece is missing, and otherwise configures the AuthView and wires its submit action to
 * auth. auth turns the submitted data into JSON, sends an AuthRequest through norneNoController,
 * and its callbacks either switch the view to PIN entry or, on a successful login, move the app to
 * the main menu. Failures go to handleError, which chooses a reaction by exception type.
 */
package auth.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialogs.showDialog
import com.norneno.domain.helpers.StringResources
import app.base.fragment.BaseFragment
import app.core.analytics.tracker.SignUpAnalytics
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.AuthResponse
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.errorhandling.ErrorHandler
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.InitCaptchaException
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.WrongSmsCodeException
import com.norneno.domain.helpers.json.AuthJsonMapper
import com.norneno.domain.requests.AuthRequest
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import com.norneno.presentation.feature.auth.view.AuthState
import com.norneno.presentation.feature.auth.view.AuthType
import com.norneno.presentation.feature.auth.view.AuthView
import com.google.gson.JsonObject
import com.norneno.presentation.base.navigation.Router
import ru.NorneNo.KemerovoHoshiboshi.R

class AuthCodeFragment : BaseFragment() {
    private var authView: AuthView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_auth_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // reset the attempt counter
        attemptCount = 1
        // Both values are read from the arguments and are null if absent; the type falls back to
        // CALL when missing or not an AuthType.
        val authDto = arguments?.getParcelable<AuthDto>(KEY_AUTH)
        val state = arguments?.getSerializable(KEY_STATE) as AuthState?
        val type = (arguments?.getSerializable(KEY_TYPE) as? AuthType) ?: AuthType.CALL

        val phone = authDto?.phone
        val captcha = authDto?.captcha

        // Phone and captcha must be non-empty, and both the DTO and the state must be present;
        // otherwise the screen is popped before authView is set, so no submit listener is ever
        // attached.
        if (authDto == null || phone.isNullOrEmpty() || state == null || captcha.isNullOrEmpty()) {
            navigateToMainScreen()
            return
        }

        // If the root view is not an AuthView, authView stays null and every following call is
        // skipped, including the submit wiring.
        authView = view as? AuthView
        authView?.setAuthDto(authDto)
        authView?.authType = type
        authView?.state = state
        authView?.setFieldError(arguments?.getParcelable<FieldError>(KEY_FIELD_ERROR))

        // Only the PIN state opens the code input right away; other states leave the view as
        // configured by setAuthDto and state.
        if (state == AuthState.PIN) {
            authView?.showPinInput()
        }

        authView?.setOnSubmitListener {
            auth(AuthJsonMapper.map(it))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun auth(authJsonObject: JsonObject) {
        val authRequest = AuthRequest(authJsonObject)
        val request = AsyncRequest<AuthResponse>().apply {
            // The AuthView serves as the loading indicator while the request runs.
            setProgressView(authView)
            onError {
                handleError(it)
            }
            onSuccess { response ->
                response.auth?.let { auth ->
                    if (auth.isSmsSend || auth.isCallWaiting) {
                        authView?.state = AuthState.PIN
                    }

                    // This check is separate from the one above, so a single response can both
                    // switch to PIN and complete the login.
                    if (auth.isSuccess) {
                        // track event completed registration for first time
                        if ((arguments?.getSerializable(KEY_STATE) as AuthState?) == AuthState.SIGN_UP) {
                            SignUpAnalytics.trackSignUp()
                        }
                        // Order on success: main screen, cleared branch cache, data reload, then
                        // the menu item.
                        mainActivity?.openMainScreen()
                        BranchDataCache.clear()
                        norneNoController.reloadData(true, false)
                        navigationListener?.openMenuItem(MenuTypeItem.MENU)
                    }
                }
            }
        }
        norneNoController.execute(authRequest, request)
    }

    private fun handleError(throwable: Throwable) {
        when (throwable) {
            is NoInternetException -> {
                showDialog(R.string.error_loading) { }
            }
            is InitCaptchaException -> {
                authView?.resetCaptcha()
                navigateToMainScreen()
            }
            is WrongSmsCodeException -> {
                val type = authView?.authType ?: AuthType.CALL
                val message = when (type) {
                    // CALL and NEXT_SMS both get the call-code message; any other type, such as
                    // SMS, gets the SMS-code message.
                    AuthType.CALL, AuthType.NEXT_SMS -> StringResources.getString(R.string.auth_call_code_error)
                    else -> StringResources.getString(R.string.auth_sms_code_error)
                }
                showDialog(message) { }
            }
            else -> {
                // Any other error goes to the shared generic handler.
                ErrorHandler().handleError(throwable)
            }
        }
    }

    private fun navigateToMainScreen() {
        // Despite the name, this only pops one step off the router's back stack.
        Router.back()
    }

    companion object {

        /**
         * These keys are shared by newInstance, which writes them, and onViewCreated, which reads
         * them.
         */
        @JvmField
        val KEY_AUTH = "KEY_AUTH"

        @JvmField
        val KEY_STATE = "KEY_STATE"

        @JvmField
        val KEY_TYPE = "KEY_TYPE"

        @JvmField
        val KEY_FIELD_ERROR = "KEY_FIELD_ERROR"

        /**
         * Shared by every instance through the companion object; onViewCreated sets it back to 1
         * each time a view is created.
         */
        var attemptCount = 1

        fun newInstance(
            authDto: AuthDto,
            fieldError: FieldError?,
            state: AuthState,
            type: AuthType
        ): AuthCodeFragment {

            val args = Bundle()
            args.putParcelable(KEY_AUTH, authDto)
            // fieldError may be null; it reaches the view through setFieldError.
            args.putParcelable(KEY_FIELD_ERROR, fieldError)
            args.putSerializable(KEY_STATE, state)
            args.putSerializable(KEY_TYPE, type)

            return AuthCodeFragment().apply {
                arguments = args
            }
        }
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
