/*
 * Plain exception types with no behaviour of their own. Most carry nothing, and the few with
 * fields or messages hold details taken from the server's error answer.
 */
package com.norneno.domain.exception

import com.norneno.data.dto.FieldError

// The shop server's error codes as exceptions (ExceptionMapper makes them, ErrorHandler shows them),
// and the app's own: no connection, an empty basket, an unknown client or error

class NoInternetException : Exception()
/**
 * Unlike the fields filled by the constructors below, userId and phone are mutable and stay null
 * until set; BaseResponse's user_id and phone have matching types.
 */
class DeviceBlockedException : Exception() {
    var userId: String? = null
    var phone: String? = null
}
class ChainNotWorkException : Exception()
class DeprecatedApiException : Exception()
class FindItemException(name: String) : Exception(name)
class FindLocationException : Exception()
class SessionNotFountException : Exception()
class SessionException : Exception()
class InfoDeliveryException : Exception()
class CartNotArrayException : Exception()
class DebugErrorException(code: String) : Exception(code)
class WorkTimeException : Exception()
class ConnectionException : Exception()
class LimitIntervalException(message: String) : Exception(message)
class FindOrderInLastDaysException : Exception()
/**
 * The name becomes the message; stockCount and needCount stay nullable, like BaseResponse's
 * stock_count and need_count.
 */
class FoodNotStockException(val name: String, val stockCount: Int?, val needCount: Int?) : Exception(name)
class WrongCaptchaException : Exception()
class InitCaptchaException : Exception()
class IncorrectPhoneException : Exception()
class ClientFieldsException(val fieldError: FieldError?) : Exception()
class WrongSmsCodeException : Exception()
class UpdateBirthdayException : Exception()
class ReferralCodeNotFountException : Exception()
class ReferralCodeHaveOrdersException : Exception()
class ReferralCodeRegistrationException : Exception()
class UserBonusesException(msg: String?) : Exception(msg)
class ServerException(message: String) : Exception(message)
/**
 * DefaultNorneNoController wraps any failure that is not an Exception in this, with the
 * Throwable's text as the message.
 */
class UnknownException(message: String? = null) : Exception(message)
class EmptyFoodException : Exception()
class ClientNoFoundException : Exception()
