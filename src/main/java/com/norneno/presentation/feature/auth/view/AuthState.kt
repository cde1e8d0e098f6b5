package com.norneno.presentation.feature.auth.view

// The code screen's step: the sign-up fields the server asks for, or the code
enum class AuthState { SIGN_UP, PIN }

// How the code comes: by SMS, by a call (its number's last digits), or by SMS after a call
enum class AuthType { SMS, CALL, NEXT_SMS }
