package com.norneno.domain.helpers

import app.education.CandidateField
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.TitleListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormValidatorTest {

    private fun field(name: TextDataModelName, required: Boolean = true) = CandidateField(name, null, InputViewType.EDIT, required)

    // The first error of a form whose fields hold the texts given
    private fun error(pattern: String?, vararg fields: Pair<CandidateField, String>): String? {
        val form = TitleListView(RuntimeEnvironment.getApplication())
        form.setItems(null, fields.map { it.first })
        fields.forEach { (field, text) -> form.views.getValue(field).setText(text) }
        return FormValidator().findFirstError(form.inputViews, pattern)
    }

    @Test
    fun requiredFieldsEmailsAndPhonePatternsAreChecked() {
        // a required field left blank has its own message; an optional one may stay empty
        assertEquals("Enter your name", error(null, field(TextDataModelName.COMMENT, false) to "", field(TextDataModelName.SENDER_NAME) to " "))
        assertEquals("Choose how to pay", error(null, field(TextDataModelName.PAYMENT_TYPE) to ""))
        assertEquals("The e-mail is not valid", error(null, field(TextDataModelName.SENDER_EMAIL) to "anna@"))
        assertNull(error(null, field(TextDataModelName.SENDER_EMAIL) to "anna@shop.example"))

        // a phone must match the country's pattern, when there is one
        val pattern = "^\\+7\\d{10}$"
        assertEquals("Enter your phone", error(pattern, field(TextDataModelName.SENDER_PHONE) to "12345"))
        assertNull(error(pattern, field(TextDataModelName.SENDER_PHONE) to "+79991234567"))
        assertNull(error(null, field(TextDataModelName.SENDER_PHONE) to "12345"))
        // the recipient's phone is optional, but checked once given
        assertNull(error(pattern, field(TextDataModelName.RECIPIENT_PHONE, false) to ""))
        assertEquals("Enter the recipient's phone", error(pattern, field(TextDataModelName.RECIPIENT_PHONE, false) to "123"))
    }
}
