/*
 * Turns form fields keyed by TextDataModelName into validation messages, icons, keyboard input
 * types and autofill hints, and copies entered values between a field-value map and a User.
 * findFirstError sends each entry through validateField, which checks for empty text, a bad email
 * and a phone pattern mismatch, then picks the localized message through emptyErrorMessage.
 * getAutofillHint and getInputType look at the field's textDataType first and use modelName only
 * when the type gives no answer. applyValuesToUser and fillValuesFromUser copy in opposite
 * directions; the latter falls back to the session client for the sender's name and phone. The
 * class holds no state of its own and reads SettingsProvider and SessionHolder on each call.
 */
package com.norneno.domain.helpers

import android.os.Build
import android.text.InputType
import android.util.Patterns
import android.view.View
import app.location.SettingsProvider
import app.location.SessionHolder
import app.dialogs.DrawableResources
import com.norneno.domain.helpers.StringResources
import com.norneno.data.dto.TextData
import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.User
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.FieldValue
import com.norneno.presentation.base.view.titlelist.FormField
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.Locale
import java.util.regex.Pattern

/** Validation, icons, input types and autofill hints for form fields. */
class FormValidator {

    /**
     * Returns the message for the first failing field in the map's iteration order, or null when
     * every field passes or the map is empty. Error precedence therefore follows the order of the
     * map the caller builds. The pattern is passed through to every field but only affects the
     * three phone names checked in isPatternMismatch.
     */
    fun findFirstError(
        currValues: Map<FormField, FieldValue>,
        pattern: String?,
    ): String? {
        return currValues.entries.firstNotNullOfOrNull { (field, value) -> validateField(field, value, pattern) }
    }

    /**
     * Only required fields are checked, plus RECIPIENT_PHONE once it has any text, so that phone
     * is optional but must be valid when filled. For example, an empty, non-required recipient
     * phone gives null, while "12" checked against pattern "\\d{3}" fails the pattern and yields
     * the empty-recipient-phone message.
     */
    private fun validateField(model: FormField, value: FieldValue, pattern: String?): String? =
        when {
            model.requiredModel() ||
                (model.modelName == TextDataModelName.RECIPIENT_PHONE && value.textValue.isNotEmpty()) ->
                when {
                    // Trimming makes whitespace-only input count as empty; the email and pattern
                    // checks below still see the untrimmed text.
                    value.textValue.trim().isEmpty() -> emptyErrorMessage(model.modelName)
                    // Only SENDER_EMAIL reaches the email check, and a pattern mismatch reuses the
                    // "empty" message, so an empty phone and a malformed phone show the same text.
                    isInvalidEmail(model, value.textValue) -> StringResources.getString(R.string.error_incorrect_email)
                    isPatternMismatch(model.modelName, value.textValue, pattern) -> emptyErrorMessage(model.modelName)
                    else -> null
                }
            else -> null
        }

    private fun isInvalidEmail(model: FormField, value: String) =
        model.modelName == TextDataModelName.SENDER_EMAIL &&
            !Patterns.EMAIL_ADDRESS.matcher(value).matches()

    /**
     * Most names map to a dedicated error string; DATE shares DELIVERY_TO's message, and both
     * birthday and both sex fields share the auth strings. Any name not listed falls back to its
     * own hintResId, so a newly required field shows its hint text as the error.
     */
    private fun emptyErrorMessage(name: TextDataModelName): String {
        val res = when (name) {
            TextDataModelName.SENDER_NAME -> R.string.error_empty_sender_name
            TextDataModelName.SENDER_PHONE -> R.string.error_empty_sender_phone
            TextDataModelName.SENDER_EMAIL -> R.string.error_empty_sender_email
            TextDataModelName.RECIPIENT_NAME -> R.string.error_empty_recipient_name
            TextDataModelName.RECIPIENT_PHONE -> R.string.error_empty_recipient_phone
            TextDataModelName.ZIP_CODE -> R.string.error_empty_zip_code
            TextDataModelName.STREET -> R.string.error_empty_street
            TextDataModelName.HOME -> R.string.error_empty_home
            TextDataModelName.HOUSING -> R.string.error_empty_housing
            TextDataModelName.ENTRANCE -> R.string.error_empty_entrance
            TextDataModelName.ENTRANCE_CODE -> R.string.error_empty_entrance_code
            TextDataModelName.FLOOR -> R.string.error_empty_floor
            TextDataModelName.APARTMENT -> R.string.error_empty_apartment
            TextDataModelName.PERSONS -> R.string.error_empty_persons
            TextDataModelName.DISCOUNT -> R.string.error_empty_discount
            TextDataModelName.COMMENT -> R.string.error_empty_comment
            TextDataModelName.GREETING_CARD -> R.string.error_empty_greeting_card
            TextDataModelName.DELIVERY_TO -> R.string.error_empty_delivery_to
            TextDataModelName.DATE -> R.string.error_empty_delivery_to
            TextDataModelName.PAYMENT_TYPE -> R.string.error_empty_payment_type
            TextDataModelName.CHANGE -> R.string.error_empty_change
            TextDataModelName.CLIENT_NAME -> R.string.auth_error_empty_name
            TextDataModelName.CLIENT_SEX -> R.string.auth_error_empty_gender
            TextDataModelName.CLIENT_PHONE -> R.string.auth_error_phone
            TextDataModelName.CLIENT_BIRTHDAY -> R.string.auth_error_birthday
            TextDataModelName.CANDIDATE_NAME -> R.string.new_candidate_error_name
            TextDataModelName.CANDIDATE_PHONE -> R.string.new_candidate_error_phone
            TextDataModelName.CANDIDATE_BIRTHDAY -> R.string.auth_error_birthday
            TextDataModelName.CANDIDATE_SEX -> R.string.auth_error_empty_gender
            TextDataModelName.CANDIDATE_EDUCATION -> R.string.new_candidate_error_education
            else -> name.hintResId
        }
        return StringResources.getString(res)
    }

    /**
     * A null value always counts as a mismatch, whatever the field. For other values, only the
     * three phone names are checked, and a null or empty pattern turns the check off. matches()
     * requires the whole string to match: with "\\d{3}", "123" passes but "1234" fails. The regex
     * is compiled on every call, and Pattern.compile throws PatternSyntaxException on invalid
     * syntax.
     */
    fun isPatternMismatch(name: TextDataModelName?, value: String?, pattern: String?): Boolean {
        if (value == null) return true
        val patternRequired =
            name == TextDataModelName.SENDER_PHONE ||
                name == TextDataModelName.RECIPIENT_PHONE ||
                name == TextDataModelName.CLIENT_PHONE
        return patternRequired &&
            pattern != null &&
            pattern.isNotEmpty() &&
            !Pattern.compile(pattern).matcher(value).matches()
    }

    /**
     * True only for the sender's name, phone and email; every other name gives false.
     */
    fun isSenderContactField(name: TextDataModelName) =
        when (name) {
            TextDataModelName.SENDER_NAME,
            TextDataModelName.SENDER_PHONE,
            TextDataModelName.SENDER_EMAIL,
            -> true

            else -> false
        }

    /** Android autofill hint for the field, or null before API 26. */
    fun getAutofillHint(model: FormField): String? {
        // The View.AUTOFILL_HINT_* constants and the autofill framework exist from API 26, so
        // older devices get no hint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        // A MAIL or PHONE data type decides the hint at once, whatever the model name; any other
        // type, or a null type, falls through to the name mapping.
        val type = model.textDataType()
        type?.let {
            when (it) {
                TextDataType.MAIL -> return View.AUTOFILL_HINT_EMAIL_ADDRESS
                TextDataType.PHONE -> return View.AUTOFILL_HINT_PHONE
                else -> Unit
            }
        }

        // CLIENT_PHONE is not listed here, so it gets a phone hint only through its textDataType.
        return when (model.modelName) {
            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME,
            -> View.AUTOFILL_HINT_NAME

            TextDataModelName.SENDER_EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
            TextDataModelName.SENDER_PHONE,
            TextDataModelName.RECIPIENT_PHONE,
            -> View.AUTOFILL_HINT_PHONE

            else -> null
        }
    }

    /**
     * A fixed name-to-drawable mapping in which several groups share an icon; for example, the
     * telephone icon serves candidate phone and skills, sender and recipient phones, and both
     * interphone fields. Names not listed get ic_mappin. DELIVERY_TO is the only branch that reads
     * external configuration.
     */
    fun getIconResId(name: TextDataModelName): Int =
        when (name) {
            TextDataModelName.ZIP_CODE -> R.drawable.ic_postcard
            TextDataModelName.STREET,
            TextDataModelName.WAREHOUSE_ADDR,
            TextDataModelName.WAREHOUSE,
            TextDataModelName.METRO,
            -> R.drawable.ic_map
            TextDataModelName.HOME,
            TextDataModelName.DELIVERY_ADDRESS,
            -> R.drawable.ic_house
            TextDataModelName.COMMENT,
            TextDataModelName.CALLBACK,
            TextDataModelName.WHISH_DELIVERY_INTERVAL,
            -> R.drawable.ic_comment
            TextDataModelName.RECIPIENT_NAME,
            TextDataModelName.SENDER_NAME,
            TextDataModelName.PPLNAME,
            TextDataModelName.CLIENT_NAME,
            -> R.drawable.ic_name
            TextDataModelName.CANDIDATE_PHONE,
            TextDataModelName.CANDIDATE_SKILLS,
            -> R.drawable.ic_telephone
            TextDataModelName.SENDER_PHONE,
            TextDataModelName.RECIPIENT_PHONE,
            -> R.drawable.ic_telephone
            TextDataModelName.ENTRANCE -> R.drawable.ic_handshake
            TextDataModelName.ENTRANCE_CODE,
            TextDataModelName.WHISH_RAIL_TICKET,
            -> R.drawable.ic_code
            TextDataModelName.SENDER_EMAIL,
            TextDataModelName.CONTACT_DATA,
            -> R.drawable.ic_email
            TextDataModelName.CLIENT_BIRTHDAY,
            TextDataModelName.CANDIDATE_BIRTHDAY,
            TextDataModelName.DISCOUNT_CARD_NUMBER,
            -> R.drawable.ic_calendar
            TextDataModelName.FLOOR -> R.drawable.ic_floor
            TextDataModelName.APARTMENT -> R.drawable.ic_apartment
            TextDataModelName.PAYMENT_TYPE -> R.drawable.ic_credit_card
            TextDataModelName.CLIENT_SEX -> R.drawable.ic_heterosexual_symbols
            TextDataModelName.CANDIDATE_SEX -> R.drawable.ic_heterosexual_symbols
            TextDataModelName.CHANGE -> R.drawable.ic_change
            TextDataModelName.COUNTRY -> R.drawable.ic_country
            TextDataModelName.CITY -> R.drawable.ic_city
            TextDataModelName.RECIPIENT_PERSONS,
            TextDataModelName.PERSONS,
            -> R.drawable.ic_person
            TextDataModelName.ENTRANCE_INTERPHONE,
            TextDataModelName.ENTRANCE_CODE_INTERPHONE,
            -> R.drawable.ic_telephone
            TextDataModelName.PREPAYMENT -> R.drawable.ic_prepayment_vertical
            TextDataModelName.TICKET_NUM,
            TextDataModelName.CONTACTLESS_SERVICE,
            -> R.drawable.ic_contactless_service
            TextDataModelName.ORDER_NUMBER -> R.drawable.ic_number
            TextDataModelName.CUSTOMER_ID -> R.drawable.ic_identification
            TextDataModelName.PUBLICID,
            TextDataModelName.SUBSCRIPTION_ID,
            -> R.drawable.ic_wallet
            TextDataModelName.FACTOR,
            TextDataModelName.POINTS,
            TextDataModelName.CASHBACK,
            TextDataModelName.BONUS_DISCOUNT,
            -> R.drawable.ic_bonuses

            // Icon depends on the current configuration
            TextDataModelName.DELIVERY_TO -> DrawableResources.getIcon(SettingsProvider.activityField)
            TextDataModelName.BONUS_PROGRAM,
            TextDataModelName.DISCOUNT,
            TextDataModelName.BONUS_DISCOUNT_REGISTRATION,
            -> R.drawable.ic_discount
            TextDataModelName.PAYMENT_SERVICE -> R.drawable.ic_payment_method
            TextDataModelName.CLIENT_PASSPORT,
            TextDataModelName.CLIENT_PASSPORT_NUM,
            -> R.drawable.ic_theme
            TextDataModelName.VACANCY_TITLE -> R.drawable.ic_vacancy_title
            TextDataModelName.VACANCY_DESCRIPTION -> R.drawable.ic_vacancy_description
            TextDataModelName.VACANCY_CAUSE -> R.drawable.ic_vacancy_cause
            TextDataModelName.VACANCY_REQUIREMENTS -> R.drawable.ic_vacancy_requirements
            TextDataModelName.VACANCY_DUTIES -> R.drawable.ic_vacancy_duties
            TextDataModelName.VACANCY_CONDITIONS -> R.drawable.ic_vacancy_conditions
            TextDataModelName.VACANCY_EDUCATION -> R.drawable.ic_vacancy_education
            TextDataModelName.LOCALE_LIST -> R.drawable.ic_flower_coffee
            TextDataModelName.DELIVERY_USER_COMMENT,
            TextDataModelName.USER_ADDITIONAL_FIELD_ONE,
            -> R.drawable.ic_brush

            TextDataModelName.EMAIL_SUBJECT_NEW_ORDER,
            TextDataModelName.EMAIL_SUBJECT_STATUS_COURIER_PRESEIVE_ORDER,
            TextDataModelName.EMAIL_SUBJECT_STATUS_ORDER_COMPLETED,
            TextDataModelName.EMAIL_SUBJECT_STATUS_TRANSFERED_ORDER,
            TextDataModelName.EMAIL_SUBJECT_WITHOUT_REPORT,
            TextDataModelName.EMAIL_SUBJECT_WITHOUT_REPORT_COURIER,
            TextDataModelName.EMAIL_SUBJECT_NOT_PRINTED,
            -> R.drawable.ic_template
            else -> R.drawable.ic_mappin
        }

    /**
     * As in getAutofillHint, textDataType wins first: LOCALE gives plain text, PHONE the phone
     * keyboard, DATE the numeric keyboard, and MAIL text with the email variation. Results are
     * InputType bit masks, a class OR'd with variation and flag bits.
     */
    fun getInputType(model: FormField): Int {
        val type = model.textDataType()
        type?.let {
            when (it) {
                TextDataType.LOCALE -> return InputType.TYPE_CLASS_TEXT
                TextDataType.PHONE -> return InputType.TYPE_CLASS_PHONE
                TextDataType.DATE -> return InputType.TYPE_CLASS_NUMBER
                TextDataType.MAIL -> return InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                else -> Unit
            }
        }
        return when (model.modelName) {
            // CONTACT_DATA gets the email keyboard here, matching its email icon in getIconResId.
            TextDataModelName.SENDER_EMAIL,
            TextDataModelName.CONTACT_DATA,
            -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME,
            TextDataModelName.CLIENT_NAME,
            TextDataModelName.CANDIDATE_NAME,
            TextDataModelName.PPLNAME,
            TextDataModelName.STREET,
            -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            // The multi-line flag lets these free-text fields accept line breaks, and
            // CAP_SENTENCES capitalizes the first letter of each sentence.
            TextDataModelName.COMMENT,
            TextDataModelName.GREETING_CARD,
            TextDataModelName.DELIVERY_USER_COMMENT,
            -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.SENDER_PHONE,
            TextDataModelName.RECIPIENT_PHONE,
            TextDataModelName.CANDIDATE_PHONE,
            TextDataModelName.CLIENT_PHONE,
            -> InputType.TYPE_CLASS_PHONE
            // These names get a digits-only keyboard; any name not listed falls to plain text
            // below.
            TextDataModelName.ZIP_CODE,
            TextDataModelName.PREPAYMENT,
            TextDataModelName.CHANGE,
            TextDataModelName.PERSONS,
            TextDataModelName.RECIPIENT_PERSONS,
            TextDataModelName.DISCOUNT_CARD_NUMBER,
            TextDataModelName.ORDER_NUMBER,
            TextDataModelName.POINTS,
            -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Locale.US keeps uppercasing independent of the device locale, so "sender_name" always
     * becomes "SENDER_NAME". valueOf throws IllegalArgumentException for names with no matching
     * constant, which is caught here and turned into null.
     */
    fun toModelName(textData: TextData): TextDataModelName? {
        val name = textData.name.uppercase(Locale.US)
        return try {
            TextDataModelName.valueOf(name)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * When source is non-null, that same User instance is changed and returned; otherwise a new
     * User is filled. Every field's text is written, empty strings included. If two fields share a
     * modelName, the one that comes later in the map overwrites the earlier one.
     */
    fun applyValuesToUser(source: User?, currValues: Map<FormField, FieldValue>): User {
        val result = source ?: User()
        currValues.forEach { (field, value) ->
            result.setData(field.modelName, value.textValue)
        }
        return result
    }

    /**
     * Writes into the FieldValue objects in place and returns nothing. The user's stored value is
     * used as it is, except that an empty or missing sender name or phone falls back to the
     * session client's name or phone. When the chosen value is null, for example when no client is
     * in session, the field keeps its current text, while an empty string from the user is still
     * set.
     */
    fun fillValuesFromUser(currValues: Map<FormField, FieldValue>, user: User) {
        currValues.forEach { (field, value) ->
            val data = user.getData(field.modelName)
            val enteredData =
                when {
                    field.modelName == TextDataModelName.SENDER_NAME &&
                        (data.isNullOrEmpty()) -> SessionHolder.getClient()?.name
                    field.modelName == TextDataModelName.SENDER_PHONE &&
                        (data.isNullOrEmpty()) -> SessionHolder.getClient()?.phone
                    else -> data
                }
            if (enteredData != null) {
                value.setText(enteredData)
            }
        }
    }
}
