/*
 * Turns a failed BaseResponse into a domain exception chosen by its numeric error code. Where a
 * code needs them, fields such as userId, phone, name, stock counts, fieldError or the server
 * message are copied into the exception. Code 18 is special: formatInterval turns its seconds
 * field into localized wait text by splitting the countdown into days, hours, minutes and seconds
 * and choosing a phrasing by the day count. Unknown or absent codes fall back to ServerException.
 */
package com.norneno.domain.errors

import com.norneno.domain.helpers.StringResources
import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.device.CalendarHolder
import com.norneno.domain.device.DateFormatProvider
import com.norneno.domain.exception.CartNotArrayException
import com.norneno.domain.exception.ChainNotWorkException
import com.norneno.domain.exception.ClientFieldsException
import com.norneno.domain.exception.ConnectionException
import com.norneno.domain.exception.DebugErrorException
import com.norneno.domain.exception.DeprecatedApiException
import com.norneno.domain.exception.DeviceBlockedException
import com.norneno.domain.exception.FindItemException
import com.norneno.domain.exception.FindLocationException
import com.norneno.domain.exception.FindOrderInLastDaysException
import com.norneno.domain.exception.FoodNotStockException
import com.norneno.domain.exception.IncorrectPhoneException
import com.norneno.domain.exception.InfoDeliveryException
import com.norneno.domain.exception.InitCaptchaException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.ReferralCodeHaveOrdersException
import com.norneno.domain.exception.ReferralCodeNotFountException
import com.norneno.domain.exception.ReferralCodeRegistrationException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.exception.UpdateBirthdayException
import com.norneno.domain.exception.UserBonusesException
import com.norneno.domain.exception.WorkTimeException
import com.norneno.domain.exception.WrongCaptchaException
import com.norneno.domain.exception.WrongSmsCodeException
import com.norneno.presentation.utils.TimeSplitter
import java.util.concurrent.TimeUnit
import ru.NorneNo.KemerovoHoshiboshi.R

object ExceptionMapper {

    private fun formatInterval(seconds: String?): String {
        // Null or non-numeric input falls back to 60 seconds, so null or "abc" both give a
        // one-minute countdown.
        val countdown = seconds?.toLongOrNull() ?: TimeUnit.MINUTES.toSeconds(1)
        var d = 0
        var h = 0
        var m = 0
        var s = 0

        // The callback copies the four parts into the locals that the branches below read.
        TimeSplitter.split(countdown, callback = { days, hours, minutes, seconds ->
            d = days
            h = hours
            m = minutes
            s = seconds
        })

        // in 0..0 is the same as d == 0. For a split of 0 d, 1 h, 2 m, 5 s only the hours are
        // shown, because minutes and seconds are checked only when h is 0.
        val error = when (d) {
            in 0..0 -> {
                if (h > 0) {
                    val hours = StringResources.getPlural(R.string.plurals_hours_zero, h)
                        .format(h)
                    StringResources.getString(R.string.error_interval_access_today).format(hours)
                } else if (m > 0) {
                    val minutes = StringResources.getPlural(R.string.plurals_minutes_zero, m)
                        .format(m)
                    val seconds = StringResources.getPlural(R.string.plurals_seconds_zero, s)
                        .format(s)
                    // Seconds are appended only when they are non-zero, so 0 h 3 m 0 s yields only
                    // the minutes text.
                    val time = if (s > 0) "$minutes $seconds" else minutes
                    StringResources.getString(R.string.error_interval_access_today).format(time)
                } else {
                    // Reached when both h and m are 0, including a zero countdown, which prints
                    // zero seconds.
                    val seconds = StringResources.getPlural(R.string.plurals_seconds_zero, s)
                        .format(s)
                    StringResources.getString(R.string.error_interval_access_today).format(seconds)
                }
            }
            in 1..1 -> {
                StringResources.getString(R.string.error_interval_access_tomorrow)
            }
            in 2..2 -> {
                StringResources.getString(R.string.error_interval_access_after_tomorrow)
            }
            else -> {
                // Any other day count switches to an absolute date: the countdown is added to the
                // current time from CalendarHolder and formatted with the shared date format.
                val calendar = CalendarHolder.timeProvider.get()
                calendar.timeInMillis = calendar.timeInMillis + TimeUnit.SECONDS.toMillis(countdown)
                val time = DateFormatProvider.dateFormat.get().format(calendar.time)
                StringResources.getString(R.string.error_interval_access_day).format(time)
            }
        }

        return error
    }

    // Maps the server error code to the matching domain exception
    fun toException(response: BaseResponse<*>): Exception {
        // A response with no error object gives a null code, which matches no constant and ends in
        // the else branch.
        val code = response.error?.code
        return when (code) {
            // userId and phone travel with the exception so that ErrorHandler's blocked-user
            // dialog can show the id and offer a call.
            1 -> DeviceBlockedException().apply {
                userId = response.userId
                phone = response.phone
            }
            3 -> ChainNotWorkException()
            2 -> DeprecatedApiException()
            // A missing name becomes an empty string here, unlike code 25.
            13 -> FindItemException(response.name ?: "")

            // Codes that share an arm map to the same exception; 19 and 22 likewise both yield
            // SessionNotFountException.
            14, 4 -> FindLocationException()

            19 -> SessionNotFountException()

            5 -> InfoDeliveryException()

            7 -> CartNotArrayException()

            // These codes carry the numeric code as the exception text, so code 9 gives "9".
            6,
            8,
            10,
            11,
            9,
            16,
            12, 42 -> DebugErrorException(code.toString())
            22 -> SessionNotFountException()
            15 -> WorkTimeException()

            21 -> ConnectionException()
            // The exception holds the finished, localized wait message, not the raw seconds.
            18 -> LimitIntervalException(formatInterval(response.seconds))
            24 -> FindOrderInLastDaysException()
            // Code 25 expects name to be present; if it is null, the !! throws
            // NullPointerException from this mapper.
            25 -> FoodNotStockException(response.name!!, response.stockCount, response.needCount)
            36 -> WrongCaptchaException()
            32 -> IncorrectPhoneException()
            37 -> ClientFieldsException(response.fieldError)
            20 -> WrongSmsCodeException()
            34 -> SessionException()
            17 -> InitCaptchaException()
            38 -> UpdateBirthdayException()
            39 -> ReferralCodeNotFountException()
            35 -> ReferralCodeHaveOrdersException()
            40 -> ReferralCodeRegistrationException()
            // serverMessage is passed as is and may be null here, while the fallback below
            // replaces null with an empty string.
            73 -> UserBonusesException(response.error?.serverMessage)
            else -> ServerException(response.error?.serverMessage ?: "")
        }
    }
}
