/*
 * Small formatting, validation and Joda-Time date helpers; the extension forms delegate to the
 * plain functions.
 */
package com.ralderio.fieldsense.utils

import android.util.Patterns
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

fun roundTo(value: Number, digits: Int): String {
    // Uses the default locale, so roundTo(3.14159, 2) gives "3.14" or "3,14" depending on the
    // device.
    return String.format(Locale.getDefault(), "%.${digits}f", value.toDouble())
}

@JvmName("roundToExtension")
fun Number.roundTo(digits: Int): String = roundTo(this, digits)

fun minutesSince(time: DateTime, since: DateTime): Long {
    // Integer division truncates toward zero, e.g. 90 s gives 1 and -90 s gives -1.
    return (time.millis - since.millis) / DateTimeConstants.MILLIS_PER_MINUTE
}

@JvmName("minutesSinceExtension")
fun DateTime.minutesSince(since: DateTime): Long = minutesSince(this, since)

fun String.validateSerialInput(): Boolean {
    // Exactly eight ASCII letters or digits.
    return matches(Regex("[A-Za-z0-9]{8}"))
}

fun toUTC(date: Date): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.format(date)
}

fun String.isValidEmail(): Boolean {
    return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun DateTime.startOfWeek(): DateTime = withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay()

fun DateTime.endOfWeek(): DateTime = withDayOfWeek(DateTimeConstants.SUNDAY).withTimeAtEndOfDay()

/**
 * Next midnight minus 1 ms, which stays correct on days that are not 24 hours long.
 */
fun DateTime.withTimeAtEndOfDay(): DateTime = plusDays(1).withTimeAtStartOfDay().minusMillis(1)
