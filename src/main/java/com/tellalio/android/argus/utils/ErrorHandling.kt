package com.tellalio.android.argus.utils

import android.content.Context
import android.widget.Toast

/**
 * Log error
 * Param: Throwable
 * Return: Unit
 */
val logOnError: (Throwable) -> Unit = {
     Log.e(it)
}

/**
 * Show Error Toast
 * Param: Throwable, Context, message string resource id
 * Return: Unit
 */
val toastOnError: (Throwable, Context, Int) -> Unit = {
        throwable, context, message ->
    ToastUtils.makeErrorToast(
        context,
        context.getString(message),
        Toast.LENGTH_LONG
    ).show()

    logOnError(throwable)
}
