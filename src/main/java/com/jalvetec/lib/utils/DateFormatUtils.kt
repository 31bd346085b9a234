/*
 * Converts between Date, epoch-millisecond Long and text in fixed patterns, and derives strings
 * for today, month bounds, weekday and day offsets. Formatting reuses the pattern objects held as
 * fields, while parsers and calendar helpers build a fresh formatter per call. Formatters return
 * an empty string for a null Date or a timestamp of exactly 0. Parsers fall back to the current
 * time, or to null for parseToDate, on blank or unreadable text, and log only the unreadable case.
 * Patterns without an offset use the device's default zone.
 */
package com.jalvetec.lib.utils

import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 时间格式工具类
 */
object DateFormatUtils {

    /**
     * Log tag for parse failures.
     */
    private val TAG = DateFormatUtils::class.java.simpleName

    /** 时间格式 yyyy-MM-dd HH:mm:ss  */
    private val ymdhmsFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    //  时间格式 yyyy-MM-dd HH:mm
    private val ymdhmFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    //  时间格式 MM-dd HH:mm
    private val mdhmFormat = SimpleDateFormat("MM-dd HH:mm")

    //  时间格式 yyyy-MM-dd
    private val ymdFormat = SimpleDateFormat("yyyy-MM-dd")

    //  时间格式 yyyy-MM
    private val ymFormat = SimpleDateFormat("yyyy-MM")

    //  时间格式 dd
    private val dFormat = SimpleDateFormat("dd")

    //  时间格式 HH:mm:ss
    private val hmsFormat = SimpleDateFormat("HH:mm:ss")

    //  时间格式 HH:mm
    private val hmFormat = SimpleDateFormat("HH:mm")

    //  时间格式 mm:ss
    private val msFormat = SimpleDateFormat("mm:ss")


    /**
     * 日期转换成字符串
     *
     * @param date
     * @return str
     */
    fun formatWithYMD(date: Date?): String {
        // A null Date yields an empty string instead of reaching the formatter.
        if (date == null) {
            return ""
        }
        // Zero-padded, so a day in March prints its month as 03.
        return ymdFormat.format(date)
    }

    /**
     * 日期转换成字符串 yyyy-MM
     *
     * @param date
     * @return str
     */
    fun formatWithYM(date: Date?): String {
        if (date == null) {
            return ""
        }
        return ymFormat.format(date)
    }

    /**
     * 日期转换成字符串
     *
     * @param date
     * @return str
     */
    @JvmStatic
    fun formatWithYMDHMS(date: Date?): String {
        if (date == null) {
            return ""
        }
        return ymdhmsFormat.format(date)
    }

    /**
     * 日期转换成字符串
     *
     * @param date
     * @return str
     */
    fun formatWithHMS(date: Date?): String {
        if (date == null) {
            return ""
        }
        return hmsFormat.format(date)
    }

    /**
     * 日期转换成字符串
     *
     * @param date
     * @return str
     */
    fun formatTOYMD(date: Long): String {
        // 0 means no value rather than the epoch; any other value must be milliseconds, because a
        // seconds count would print a day near the epoch.
        if (date == 0L) {
            return ""
        }
        return ymdFormat.format(Date(date))
    }

    fun formatWithYM(date: Long): String {
        if (date == 0L) {
            return ""
        }
        return ymFormat.format(Date(date))
    }

    fun formatWithD(date: Long): String {
        if (date == 0L) {
            return ""
        }
        // Only the two-digit day of month, for example 07 for the seventh.
        return dFormat.format(Date(date))
    }

    fun formatWithHm(date: Long): String {
        if (date == 0L) {
            return ""
        }
        return hmFormat.format(Date(date))
    }

    fun formatWithHms(date: Long): String {
        if (date == 0L) {
            return ""
        }
        return hmsFormat.format(Date(date))
    }

    fun formatWithms(date: Long): String {
        if (date == 0L) {
            return ""
        }
        // Applied to a duration, 65000 ms gives 01:05 when the default zone's offset is whole
        // hours; minutes wrap at 60, so longer spans lose their hours.
        return msFormat.format(Date(date))
    }

    /**
     * 日期转换成字符串
     *
     * @param date
     * @return str
     */
    fun formatWithYMD(date: Long): String {
        if (date == 0L) {
            return ""
        }
        // DateFormat also accepts a Number as milliseconds, so passing the Long gives the same
        // result as formatTOYMD.
        return ymdFormat.format(date)
    }

    @JvmStatic
    fun formatWithYMDHm(date: Long): String {
        if (date == 0L) {
            return ""
        }
        return ymdhmFormat.format(Date(date))
    }

    fun formatWithMDHm(date: Long): String {
        if (date == 0L) {
            return ""
        }
        return mdhmFormat.format(Date(date))
    }

    fun formatWithYMDHms(date: Long): String {
        if (date == 0L) {
            return ""
        }
        return ymdhmsFormat.format(Date(date))
    }

    /**
     * 字符串转换成日期
     *
     * @param datetime
     * @return date
     */
    fun parse(datetime: String?): Long {
        try {
            // Null or empty text returns the current time, not an error, so callers cannot tell it
            // from a real reading of now.
            if (TextUtils.isEmpty(datetime)) {
                return System.currentTimeMillis()
            }
            // Expects a literal T between date and time and a numeric zone offset such as +0800;
            // the offset fixes the instant, not the device zone.
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(datetime).time
        } catch (e: ParseException) {
            LogUtils.e(TAG, "" + e.toString())
            return System.currentTimeMillis()
        }

    }

    /**
     * 字符串转换成日期
     *
     * @param datetime
     * @return date
     */
    fun parseToLong(datetime: String?): Long {
        try {
            if (TextUtils.isEmpty(datetime)) {
                return System.currentTimeMillis()
            }
            // parse(String) may stop before the end of the text, so input with trailing seconds
            // such as 10:30:45 still parses and drops the seconds.
            return SimpleDateFormat("yyyy-MM-dd HH:mm").parse(datetime).time
        } catch (e: ParseException) {
            LogUtils.e(TAG, "" + e.toString())
            return System.currentTimeMillis()
        }

    }

    /**
     * 字符串转换成日期
     *
     * @param datetime
     * @return date
     */
    fun parseToYMD(datetime: String?): Long {
        try {
            if (TextUtils.isEmpty(datetime)) {
                return System.currentTimeMillis()
            }
            // The result is local midnight at the start of that day.
            return SimpleDateFormat("yyyy-MM-dd").parse(datetime).time
        } catch (e: ParseException) {
            LogUtils.e(TAG, "" + e.toString())
            return System.currentTimeMillis()
        }

    }

    /**
     * 字符串转换成日期
     *
     * @param datetime
     * @return date
     */
    fun parseToDate(datetime: String?): Date? {
        try {
            return if (TextUtils.isEmpty(datetime)) {
                null
            } else SimpleDateFormat("HH:mm:ss").parse(datetime)
        } catch (e: ParseException) {
            LogUtils.e(TAG, "" + e.toString())
            return null
        }

    }

    /**
     * 将日期格式转换为String格式
     *
     * @param date
     * @return
     */
    fun parseDateToString(date: Date?): String {
        return ymdhmsFormat.format(date)
    }

    /**
     * 获取当前的日期
     *
     * @return String
     */
    @JvmStatic
    val nowDate: String
        get() {
            // Evaluated on each read, giving today's date at call time.
            return ymdFormat.format(Date())
        }

    /**
     * 获取当前的日期时间
     *
     * @return String
     */
    @JvmStatic
    val nowYMDHMS: String
        get() {
            return ymdhmsFormat.format(Date())
        }

    /**
     * 获取当前的小时
     *
     * @return
     */
    fun getHour(): String {
        var time: String? = null
        // HH gives a two-digit 24-hour value, for example 07 or 19.
        val formatter = SimpleDateFormat("HH")
        val curTime = System.currentTimeMillis()
        time = formatter.format(Date(curTime))
        return time
    }

    /**
     * 获取当前的分钟
     *
     * @return
     */
    fun getMin(): String {
        var time: String? = null
        val formatter = SimpleDateFormat("mm")
        val curTime = System.currentTimeMillis()
        time = formatter.format(Date(curTime))
        return time
    }

    /**
     * 获取当前时间的秒数
     *
     * @return s
     */
    @JvmStatic
    val currentTime: String
        get() {
            // Integer division truncates, so 1234567 ms gives 1234.
            return (System.currentTimeMillis() / 1000).toString()
        }

    /**
     * 比较2个时间段  HH:mm
     *
     * @param str1
     * @param str2
     * @return
     */
    fun isHoursBigger(str1: String?, str2: String?): Boolean {
        // A parse failure leaves the matching Date null; if str1 fails, str2 is not parsed.
        val sdf = SimpleDateFormat("HH:mm")
        var dt1: Date? = null
        var dt2: Date? = null
        try {
            dt1 = sdf.parse(str1)
            dt2 = sdf.parse(str2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // True when the first time is at or before the second; false when either does not parse.
        if (dt1 == null || dt2 == null) return false
        // Example: 09:30 against 10:00 and 10:00 against 10:00 both give true; 10:15 against 10:00
        // gives false.
        if (dt1!!.time <= dt2!!.time) {
            return true
        } else
            return dt1.time < dt2.time
    }

    /**
     * 比较2个时间段   yyyy-MM-dd
     *
     * @param str1
     * @param str2
     * @return
     */
    fun isDate2Bigger(str1: String?, str2: String?): Boolean {
        var isBigger = false
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var dt1: Date? = null
        var dt2: Date? = null
        try {
            dt1 = sdf.parse(str1)
            dt2 = sdf.parse(str2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // True when the first date is on or before the second; false when either does not parse.
        if (dt1 == null || dt2 == null) return false
        // Equal dates count as true, so the test is on-or-before rather than strictly earlier.
        if (dt1!!.time <= dt2!!.time && dt1.time <= dt2.time) {
            isBigger = true
        }
        return isBigger
    }

    /**
     * 计算相隔几天的时间  yyyy-MM-dd
     *
     * @param distanceDay
     * @return
     */
    fun getOldDate(distanceDay: Int): String {
        val dft = SimpleDateFormat("yyyy-MM-dd")
        val beginDate = Date()
        val date = Calendar.getInstance()
        date.time = beginDate
        // The calendar rolls an out-of-range day into a neighbouring month: day 28 plus 5 in a
        // 30-day month becomes the 3rd of the next, and a negative distanceDay moves back.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay)
        var endDate: Date? = null
        try {
            // Reparsing the formatted text gives that day at midnight, so the final string equals
            // the first format.
            endDate = dft.parse(dft.format(date.time))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dft.format(endDate)
    }

    /**
     * 获取当月的 月初
     *
     * @return
     */
    fun getBeginDayofMonth(): String {
        val dft = SimpleDateFormat("yyyy-MM-dd")
        val date = Calendar.getInstance()
        // Day 1 of the current month; the time of day is kept but not printed.
        date.set(Calendar.DATE, 1)
        return dft.format(date.time)
    }

    /**
     * 获取当月的 月末
     *
     * @return
     */
    fun getEndDayofMonth(): String {
        val dft = SimpleDateFormat("yyyy-MM-dd")
        val date = Calendar.getInstance()
        // getActualMaximum gives 28 to 31 for the current month, including leap-year February.
        date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DATE))
        return dft.format(date.time)
    }


    /**
     * 获取日期对应的星期
     *
     * @param datetime
     * @return
     */
    fun dateToWeek(datetime: Date?): String {
        // English names regardless of locale, indexed by DAY_OF_WEEK minus 1.
        val weekDays = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
        var cal: Calendar? = null
        try {
            cal = Calendar.getInstance()
            cal!!.time = datetime
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Calendar.SUNDAY is 1 and SATURDAY is 7, so Sunday maps to index 0 and Saturday to 6.
        var w = cal!!.get(Calendar.DAY_OF_WEEK) - 1

        if (w < 0) {
            w = 0
        }
        return weekDays[w]
    }


    /**
     * 获取15天后的日期中的日（dd）
     *
     * @param datetime
     * @return
     */
    fun getSemiMouth(datetime: Date?): String {
        val dft = SimpleDateFormat("yyyy-MM-dd")
        val date = Calendar.getInstance()
        date.time = datetime
        // Adds 15 days with month rollover: day 20 of a 31-day month becomes the 4th of the next.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + 15)
        var endDate: Date? = null
        try {
            endDate = dft.parse(dft.format(date.time))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Characters 8 and 9 of yyyy-MM-dd are the day, so that example returns 04.
        return dft.format(endDate).substring(8, 10)
    }
}
