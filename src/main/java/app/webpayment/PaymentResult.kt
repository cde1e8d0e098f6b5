package app.webpayment

// The payment page's result, as checkout reads it
typealias PaymentResult = WebPaymentFragment.Result
