package com.pelletra.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CommonUtils {
    private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"
    private const val DATE = "yyyy-MM-dd"
    private val INPUT = Regex("^[a-zA-Z0-9\\u4e00-\\u9fa5_-]*$")
    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val PASSWORD = Regex("^[A-Za-z0-9]{6,16}$")
    private const val DIGITS = "零一二三四五六七八九"
    private val WEEK = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * A new formatter on each call, because SimpleDateFormat is not thread-safe and so none is
     * shared.
     */
    private fun fmt(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault())

    /** True (and a toast) when [input] holds characters other than Chinese, letters, digits, _ and -. */
    fun applyInputFilterWithToast(input: String?): Boolean {
        // Null or empty input is never reported as illegal and shows no toast.
        if (input.isNullOrEmpty() || INPUT.matches(input)) return false
        ToastUtil.show("输入框内含非法字符，仅支持中英文\n、数字、下划线_或连字符-")
        return true
    }

    /** Mainland mobile number: 11 digits starting with 13..19. */
    fun isMobile(phone: String?): Boolean = phone != null && MOBILE.matches(phone)

    /** 6 to 16 letters or digits. */
    fun isPassWord(password: String?): Boolean = password != null && PASSWORD.matches(password)

    /** Milliseconds to text, by default "yyyy-MM-dd HH:mm:ss". */
    fun transToString(time: Long, format: String = DATE_TIME): String = fmt(format).format(Date(time))

    fun getCurrentDate2(time: Long, format: String): String = transToString(time, format)

    fun getCurrentTime(format: String): String = fmt(format).format(Date())

    /** Today as "yyyy-MM-dd". */
    fun getCurrentDate(): String = fmt(DATE).format(Date())

    fun dateToCharSequence(date: Date, format: String): String = fmt(format).format(date)

    /** Re-formats a date text from [inFormat] to [outFormat]; text that does not parse is returned as is. */
    fun conversion(time: String, inFormat: String = DATE_TIME, outFormat: String = DATE): String =
        try {
            fmt(inFormat).parse(time)?.let { fmt(outFormat).format(it) } ?: time
        } catch (e: ParseException) {
            time
        }

    /** True when the "HH:mm" [start] is later than [end]. */
    fun compareTime(start: String, end: String): Boolean = try {
        val f = fmt("HH:mm")
        f.parse(start)!!.time > f.parse(end)!!.time
    } catch (e: ParseException) {
        // The text fallback orders equal-width "HH:mm" correctly, e.g. "09:30" < "10:00".
        start > end
    }

    /** "刚刚", "N分钟前", "N小时前", "N天前", then the date for a month or more. */
    fun getTimeAgo(time: Long): String {
        // A time in the future gives negative minutes, which shows as "刚刚".
        val minutes = (System.currentTimeMillis() - time) / 60_000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            // 30 days count as a month; e.g. 2 days 5 hours ago gives "2天前".
            minutes < 30 * 24 * 60 -> "${minutes / (24 * 60)}天前"
            else -> fmt(DATE).format(Date(time))
        }
    }

    /** Today's weekday, 1 = Monday .. 7 = Sunday. */
    fun getCourseWeek(): Int = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    /** 1 = "周一" .. 7 = "周日". */
    fun transformWeek(week: Int): String = WEEK.getOrElse(week - 1) { "" }

    /** 0..99 as a Chinese numeral ("一", "十二", "二十"). */
    fun transformStr(n: Int): String = when {
        // Values outside 0..99 stay in Arabic digits, e.g. 100 gives "100".
        n < 0 || n > 99 -> n.toString()
        // Single digits map directly; from 10 on, teens drop the leading 一 (12 gives "十二") and
        // round tens drop the zero (20 gives "二十").
        n < 10 -> DIGITS[n].toString()
        else -> (if (n < 20) "" else DIGITS[n / 10].toString()) + "十" + (if (n % 10 == 0) "" else DIGITS[n % 10].toString())
    }

    /** Scrolls a single-line text that does not fit. */
    fun marquee(tv: TextView) {
        tv.isSingleLine = true
        tv.ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee forever.
        tv.marqueeRepeatLimit = -1
        // The marquee only scrolls while the view is selected.
        tv.isSelected = true
    }

    fun isLocationServiceEnabled(context: Context): Boolean {
        // True if either GPS or network location is on; without a LocationManager the answer is
        // false.
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun getVerName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * Only checks that some installed app handles the alipays: scheme; nothing is launched.
     */
    fun checkAliPayInstalled(context: Context): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
            .resolveActivity(context.packageManager) != null

    /** Decodes a Base64 image, with or without a "data:image/...;base64," prefix; null if it is not one. */
    fun base64ToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            // Everything up to and including "base64," is dropped; without that prefix the whole
            // text is decoded.
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            // decodeByteArray gives null for bytes that are not an image.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
