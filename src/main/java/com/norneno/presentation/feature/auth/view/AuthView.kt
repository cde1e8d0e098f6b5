/*
 * Shows one of two steps chosen by state. In SIGN_UP a single text field sits under the server's
 * FieldError message. Otherwise a numeric code field sits under a title naming the phone and
 * whether an SMS or a call brings the code. Every setter of authType, state, authDto or fieldError
 * calls render, which redraws only from those fields. submit builds on the held AuthDto and hands
 * it to the listener from setOnSubmitListener, so nothing is sent before setAuthDto.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.dialogs.setVisible
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.KemerovoHoshiboshi.R

// The code screen: first the sign-up field the server names (SIGN_UP), then the code sent by SMS or a call (PIN)
class AuthView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LoadingView {

    var authType = AuthType.CALL
        set(value) {
            field = value
            render()
        }
    var state = AuthState.PIN
        set(value) {
            field = value
            render()
        }

    private var authDto: AuthDto? = null
    private var fieldError: FieldError? = null
    private var onSubmit: ((AuthDto) -> Unit)? = null

    private val titleView = TextView(context)
    private val fieldInput = context.textInput(R.string.auth_field)
    private val codeInput = context.textInput(R.string.auth_code, InputType.TYPE_CLASS_NUMBER)
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private val submitButton = Button(context).apply { setOnClickListener { submit() } }

    init {
        orientation = VERTICAL
        // The order of addView is the on-screen order, with progress under the button.
        listOf(titleView, fieldInput, codeInput, submitButton, progress).forEach(::addView)
        render()
    }

    fun setAuthDto(dto: AuthDto) {
        authDto = dto
        render()
    }

    fun setFieldError(error: FieldError?) {
        fieldError = error
        render()
    }

    fun setOnSubmitListener(listener: (AuthDto) -> Unit) {
        onSubmit = listener
    }

    fun showPinInput() {
        codeInput.requestFocus()
    }

    // The captcha is no longer valid: the form's answers go without it
    fun resetCaptcha() {
        // Only the held dto changes and nothing is redrawn, since render never reads the captcha.
        authDto = authDto?.copy(captcha = null, captchaId = null)
    }

    private fun render() {
        val signUp = state == AuthState.SIGN_UP
        // An empty phone still lets the title's format run before setAuthDto has been called.
        val phone = authDto?.phone.orEmpty()
        titleView.text = when {
            // In SIGN_UP the title is the error's message, which is null when no FieldError was
            // set, leaving the title empty.
            signUp -> fieldError?.message
            authType == AuthType.SMS -> StringResources.getString(R.string.auth_sms_sent).format(phone)
            else -> StringResources.getString(R.string.auth_call_waiting).format(phone)
        }
        fieldInput.setVisible(signUp)
        codeInput.setVisible(!signUp)
        submitButton.text = StringResources.getString(if (signUp) R.string.general_next else R.string.auth_login)
    }

    private fun submit() {
        val dto = authDto ?: return
        if (state == AuthState.SIGN_UP) {
            // A blank answer returns silently. The trimmed value is added to fields under the
            // error's field name, or under an empty key when there is no error.
            val value = fieldInput.text.toString().trim().takeIf { it.isNotEmpty() } ?: return
            // authDto itself is replaced, not only the copy sent, so the answer stays in the dto
            // for the later code step.
            authDto = dto.copy(fields = dto.fields + (fieldError?.field.orEmpty() to value))
            onSubmit?.invoke(authDto!!)
        } else {
            // The code step sends a copy with code set and leaves authDto unchanged. The code is
            // not trimmed, and blank input sends nothing.
            codeInput.text.toString().takeIf { it.isNotBlank() }?.let { onSubmit?.invoke(dto.copy(code = it)) }
        }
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
