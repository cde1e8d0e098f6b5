/*
 * Holds two small view builders and the login form. The form lays out its fields in code and
 * fetches a captcha question from the server when first attached. On submit it checks the phone
 * before handing the listener an AuthDto of phone, captcha answer, captcha id and referral code.
 * captchaId links the fetched question to the submitted answer: resetCaptcha clears it before each
 * request and the success callback fills it in.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import app.base.fragment.BaseFragment
import app.dialogs.dpToPx
import app.location.LocationStore
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.ws.response.CaptchaResponse
import com.norneno.domain.helpers.StringResources
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.CaptchaRequest
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.KemerovoHoshiboshi.R

// A text field with its hint
fun Context.textInput(@StringRes hint: Int, type: Int = InputType.TYPE_CLASS_TEXT) = EditText(this).apply {
    this.hint = StringResources.getString(hint)
    inputType = type
}

// A row of text that does onClick when tapped
fun Context.clickableRow(onClick: () -> Unit) = TextView(this).apply {
    // One dp-converted value pads all four sides of the row.
    val padding = dpToPx(16)
    setPadding(padding, padding, padding, padding)
    setOnClickListener { onClick() }
}

// The login form: the phone, the answer to the server's captcha (a new one per attempt) and an optional referral code
class LoginViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LoadingView {

    private var captchaId: String? = null
    private var onSubmit: ((AuthDto) -> Unit)? = null

    private val phoneInput = context.textInput(R.string.auth_phone, InputType.TYPE_CLASS_PHONE)
    private val captchaView = TextView(context)
    private val captchaInput = context.textInput(R.string.auth_captcha, InputType.TYPE_CLASS_NUMBER)
    private val referralInput = context.textInput(R.string.auth_referral_code)
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private val submitButton = Button(context).apply {
        text = StringResources.getString(R.string.auth_get_code)
        setOnClickListener { submit() }
    }

    init {
        orientation = VERTICAL
        listOf(phoneInput, captchaView, captchaInput, referralInput, submitButton, progress).forEach(::addView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the first attach fetches a question, or an attach after a failed load or one
        // without an id. Reattaching while a captcha is held keeps it.
        if (captchaId == null) resetCaptcha()
    }

    fun setOnSubmitListener(listener: (AuthDto) -> Unit) {
        onSubmit = listener
    }

    // Shows a new captcha from the server
    fun resetCaptcha() {
        // The old id and answer are dropped first, so a submit before the reply arrives sends a
        // null captcha id.
        captchaId = null
        captchaInput.text = null
        // findFragment walks up the view tree and throws when the view is not inside a
        // BaseFragment's view. So resetCaptcha only works once this view sits in that fragment's
        // hierarchy.
        FragmentManager.findFragment<BaseFragment>(this).norneNoController.execute(CaptchaRequest(),
            AsyncRequest<CaptchaResponse>().apply {
                onSuccess {
                    captchaId = it.data?.id
                    captchaView.text = it.data?.question
                }
                // On failure the question area shows the loading error and captchaId stays null,
                // so the next attach asks again.
                onError { captchaView.text = StringResources.getString(R.string.error_loading) }
            })
    }

    fun clearForm() {
        // The captcha question and its id are left as they are.
        listOf(phoneInput, captchaInput, referralInput).forEach { it.text = null }
    }

    // The phone is checked against the country's rule first
    private fun submit() {
        // Spaces, brackets and dashes are dropped, keeping digits and plus signs; "+7 (000)
        // 000-00-00" becomes "+70000000000".
        val phone = phoneInput.text.filter { it.isDigit() || it == '+' }.toString()
        val rule = LocationStore.getPhoneRegex(true)
        // Without a rule from LocationStore any non-empty number passes. A rule must match the
        // whole filtered string, since Regex.matches checks the entire input.
        if (phone.isEmpty() || (rule != null && !Regex(rule).matches(phone))) {
            phoneInput.error = StringResources.getString(R.string.error_incorrect_phone)
            return
        }
        // The captcha answer and referral code are sent as typed, possibly empty and untrimmed.
        onSubmit?.invoke(AuthDto(phone, captchaInput.text.toString(), captchaId, referralInput.text.toString()))
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
        submitButton.isEnabled = false
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
        submitButton.isEnabled = true
    }
}
