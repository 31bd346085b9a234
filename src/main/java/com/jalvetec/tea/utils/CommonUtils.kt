/*
 * Gathers helpers for an Android app that open other screens through intents, read package and
 * device details, convert between bytes and hex text, turn tea amounts into strength levels and
 * brew times, clamp numbers typed into fields, and save or download files. The device frame is
 * built by setMCUData, which pads the count with polishStr, turns it into bytes with
 * stringToByte16, joins it to a fixed header with addBytes and then appends a checksum with
 * totalResult. All the tea formulas cap the tea value at 6 and choose a factor table by device
 * category in the same way, with "1" for unknown categories. The one field the code writes to is
 * the weak watcher map used by setEditTextRange.
 */
package com.jalvetec.tea.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.LogUtils
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.DateFormatUtils
import com.jalvetec.lib.utils.manager.AccountManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.util.WeakHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.and
import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * Declared as a Kotlin object, so there is one shared instance; Java code reaches these members
 * through CommonUtils.INSTANCE.
 */
object CommonUtils {

    /**
     * Uppercase hex digits, where each position equals that digit's value. str2HexStr reads it by
     * index and hex162Str reads it with indexOf, so hex162Str recognises only uppercase digits.
     */
    private const val HEX_CHAR = "0123456789ABCDEF"
    /**
     * Lowercase digits read only by byteToHex, so its output is lowercase while the other
     * converters produce uppercase.
     */
    private val hexArray = arrayOf(
        "0",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "a",
        "b",
        "c",
        "d",
        "e",
        "f"
    )
    /**
     * The character codes of HEX_CHAR, so byte2hex writes printable digit characters rather than
     * nibble values.
     */
    private val HEX_STRING_BYTE = HEX_CHAR.toByteArray()

    // 更新升级版本
    fun updateVersion(context: Context, url: String) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity, and the URL
        // needs an app that can view it or startActivity throws.
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    // 跳转淘宝店铺
    fun openTaoBao(context: Context, taoBaoUrl: String) {
        // When the package is missing, checkPackage has already sent the user to the store page,
        // so this method does nothing further.
        val packageName = "com.taobao.taobao"
        if (checkPackage(context, packageName)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse(taoBaoUrl)
                // Names the target component so the link opens in that app's own browser activity.
                // The try catches start failures, for example when that activity does not exist.
                intent.setClassName(packageName, "com.taobao.browser.BrowserActivity")
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(e.toString())
            }

        }
    }

    // 判断目标App是否安装
    fun isAppExist(context: Context, packageName: String): Boolean {
        // An empty name returns false without querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        // Walks the whole installed list and compares names case-insensitively, so the cost grows
        // with the number of installed apps.
        val packageInfo: List<PackageInfo>? =
            context.packageManager.getInstalledPackages(0)
        if ((packageInfo ?: return false).isNotEmpty()) {
            for (i in packageInfo.indices) {
                if (packageName.equals(packageInfo[i].packageName, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 检查手机上是否安装了指定的软件
     */
    fun checkPackage(context: Context, packageName: String?): Boolean {
        return try {
            // getApplicationInfo throws NameNotFoundException for a package that is absent, and
            // the catch turns that into false. A null or empty name short-circuits to false and
            // never reaches the catch.
            !packageName.isNullOrEmpty() && context.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null
        } catch (e: Throwable) {
            // 跳转应用市场
            val uri = Uri.parse("market://details?id=$packageName")
            // NEW_TASK lets the store page start from a non-Activity context. This side effect
            // happens on every failed check, including the check made by openTaoBao.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            false
        }
    }

    // 拨打电话
    fun setRingUp(context: Context, phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; placing the call is left to
        // the user.
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:$phone")
        context.startActivity(intent)
    }

    /**
     * 获取IMEI号，获取不到时返回ANDROID_ID
     */
    fun getIMEI(context: Context): String? {
        // Without READ_PHONE_STATE the method returns an empty string straight away, so the
        // ANDROID_ID fallback below is never reached on that path.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        var imei = ""
        // On recent Android versions, reading deviceId can throw SecurityException. Any exception
        // leaves imei empty, so the ANDROID_ID fallback is used.
        try {
            //实例化TelephonyManager对象
            val telephonyManager = context
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            //获取IMEI号
            imei = telephonyManager.deviceId ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (TextUtils.isEmpty(imei)) {
            Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else imei
    }

    // 左补零得到8位
    fun polishStr(position: String): String {
        // Left-pads to 8 characters, for example "1a" becomes "0000001a". Input longer than 8
        // makes the substring end negative, and the call throws StringIndexOutOfBoundsException.
        return "00000000".substring(0, 8 - position.length) + position
    }

    // 左补零得到4位
    fun polish4Str(position: String): String {
        // Same as polishStr with width 4; "7" becomes "0007", and input longer than 4 throws.
        return "0000".substring(0, 4 - position.length) + position
    }

    // 左补零得到2位
    fun polish2Str(position: String): String {
        // Width 2; "f" becomes "0f", and input longer than 2 throws.
        return "00".substring(0, 2 - position.length) + position
    }

    /**
     * 累加和校验，将校验字节追加到数组末尾
     *
     * @param dataArray 被校验数组
     * @return 追加校验字节后的数组
     */
    fun totalResult(dataArray: ByteArray): ByteArray {
        // Each addition is cut back to a byte, so the checksum is the sum modulo 256. For example,
        // 0x55 + 0xAA = 0xFF, and adding 0x0A gives 0x109, which is kept as 0x09.
        var total: Byte = 0x00
        for (aDataArray in dataArray) {
            total = (total + aDataArray).toByte()
        }
        val totalData = byteArrayOf((total.toInt() and 0xFF).toByte())

        // Returns a new array one byte longer than the input, with the checksum last; the input
        // array is not changed.
        return addBytes(dataArray, totalData)
    }

    // 组装带MCU数量的数据帧
    fun setMCUData(size: Int): ByteArray {
        // The count becomes 8 hex digits and then 4 big-endian bytes; size 10 gives "0000000a",
        // which is 00 00 00 0A. A negative size already has 8 digits from toHexString, so padding
        // still works.
        val str = polishStr(toHexString(size))
        val bytes = byteArrayOf(
            0x55.toByte(),
            0xAA.toByte(),
            0x00.toByte(),
            0x0A.toByte(),
            0x00.toByte(),
            0x04.toByte()
        )

        // The result is 6 header bytes, 4 count bytes and 1 checksum. For size 10 the byte sum is
        // 0x117, so the frame ends in 0x17.
        val data = addBytes(bytes, stringToByte16(str))
        return totalResult(data)
    }

    // 字节合并
    fun addBytes(data1: ByteArray, data2: ByteArray): ByteArray {
        // Builds a new array holding data1 followed by data2; neither input is changed.
        val data3 = ByteArray(data1.size + data2.size)
        System.arraycopy(data1, 0, data3, 0, data1.size)
        System.arraycopy(data2, 0, data3, data1.size, data2.size)
        return data3
    }

    // 直接获取转换后的数值
    fun byteToHex(num: Int): String {
        // Adding 256 maps a signed byte such as -1 to 255, which gives "ff". Values outside
        // -256..255 index past hexArray and throw.
        var num = num
        if (num < 0) {
            num += 256
        }
        val high = num / 16
        val low = num % 16
        return hexArray[high] + hexArray[low]
    }

    //字节转换成数位
    fun byteArray2Int(b: ByteArray): Int {
        // Reads the first four bytes big-endian, so {00, 00, 01, 02} gives 258. The highest byte
        // keeps its sign. An array shorter than 4 throws.
        var ret =
            (b[0].toInt() shl 24) + ((b[1] and 0xff) shl 16) + ((b[2] and 0xff) shl 8) + (b[3] and 0xff)
        if (ret < 0)
            ret += 256
        return ret
    }

    //16进制转换字节
    fun stringToByte16(str: String): ByteArray {
        // Spaces are dropped first, so "55 AA 0a" parses as 0x55, 0xAA, 0x0A. An odd digit count
        // gets a space appended, and that last pair then fails to parse, throwing
        // NumberFormatException.
        var hex = str.replace(" ", "")
        if (hex.length % 2 != 0) {
            hex += " "
        }
        val bytes = ByteArray(hex.length / 2)
        for (i in 0 until hex.length / 2) {
            val subStr = hex.substring(i * 2, i * 2 + 2)
            bytes[i] = (subStr.toInt(16) and 0xff).toByte()
        }
        return bytes
    }

    fun hexStr2Str(hexStr: String): String {
        // Parses the whole string as one unsigned hex number of any length and prints it in
        // decimal, so "1A" gives "26". Non-hex input throws NumberFormatException.
        return BigInteger(hexStr, 16).toString(10)
    }

    /**
     * 字符串转换成十六进制字符串
     */
    fun str2HexStr(str: String): String {
        // Encodes with the platform default charset, then writes two uppercase digits per byte
        // with a space after each. trim removes the last space, so "AB" gives "41 42".
        val chars = HEX_CHAR.toCharArray()
        val sb = StringBuilder("")
        val bs = str.toByteArray()
        var bit: Int

        for (i in bs.indices) {
            // The imported and turns the byte into an Int before masking, so a negative byte still
            // yields a nibble from 0 to 15.
            bit = (bs[i] and 0xf0) shr 4
            sb.append(chars[bit])
            bit = bs[i] and 0x0f
            sb.append(chars[bit])
            sb.append(' ')
        }
         return sb.toString().trim()
    }

    /**
     * 数组转成十六进制字符串
     * @param b
     * @return HexString
     */
    fun  byte2hexString( b:ByteArray?):String {
        // A null array throws IllegalArgumentException. Single-digit values get a leading 0, so
        // {0x0A, 0xFF} gives "0AFF", and an empty array gives "".
        var hstr = ""
        if (b == null ) {
            throw IllegalArgumentException( "Argument b ( byte array ) is null! ");
        }
        var  str = "";
        for (item  in b ) {
            str = Integer.toHexString( item and 0xFF);
            if (str.length == 1 ) {
                hstr = hstr + "0" + str;
            } else {
                hstr = hstr + str;
            }
        }
        return hstr.uppercase();
    }
    /**
     * Gives the same output as byte2hexString, but collects it in a StringBuffer and cannot take
     * null.
     */
    fun bytesToHexString( bArr:ByteArray):String {
        var sb =StringBuffer(bArr.size)
        var sTmp :String
        for (b in bArr) {
            sTmp = Integer.toHexString( 0xFF.and( b.toInt()))
            if (sTmp.length < 2)
                sb.append(0)
            sTmp= sTmp.uppercase()
            sb.append(sTmp)
        }
        return sb.toString()
    }

    /**
     * Lowercase with no padding; 10 gives "a" and -1 gives "ffffffff".
     */
    fun toHexString(i: Int): String {
        return Integer.toHexString(i)
    }

    /**
     * 字节数组转换为十六进制字节数组
     * @param b
     * @return
     */
    fun byte2hex( b:  ByteArray):ByteArray {
        // The output is twice as long: each byte becomes the character codes of its two uppercase
        // digits. For example, 0x3C becomes the bytes of "3C".
        val len =  b.size
        var out =  ByteArray(len shl 1)
        var j =  0
        for (i in 0 until len )
        {
            out[j++] = HEX_STRING_BYTE[ (b[i] and 0xf0) shr 4];
            out[j++] = HEX_STRING_BYTE[ b[i] and 0x0f]
        }
        return out;
    }
    fun hex162Str( hexStr :String):String{
        // Reverses str2HexStr for input without spaces, so "4142" gives "AB". With an odd length
        // the last digit is ignored.
        val chars = hexStr.toCharArray()
        val bytes = ByteArray(hexStr.length / 2)
        var iTmp = 0x00  // 将每2位16进制整数组装成一个字节

        for (i in bytes.indices) {
            iTmp = HEX_CHAR.indexOf(chars[i * 2]) * 16
            iTmp += HEX_CHAR.indexOf(chars[i * 2 + 1])
            // A character not found in HEX_CHAR has index -1, and that value enters the sum
            // unchanged.
            bytes[i] = (iTmp and 0xff).toByte()
        }
        return String(bytes)
    }
    // 打电话
    fun setRingUp(context: Context) {
        // Works like the other overload but always dials a number fixed in the code.
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:88888888")
        context.startActivity(intent)
    }


    /**
     * Falls back to "1.0" when the app's own package cannot be found.
     */
    fun getVersionName(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0"
        }

    }

    // 获取当前版本号
    fun getVersionCode(context: Context): Int {
        // Reads the int versionCode field and keeps the default of 1 if the lookup fails.
        var versionCode = 1
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return versionCode
    }

    /**
     * 动态隐藏软键盘
     */
    fun hideSoftInputView(mContext: Context) {
        // The cast means a non-Activity context throws ClassCastException. The call is skipped
        // when the window's soft input mode is already set to hidden.
        val manager: InputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (((mContext as Activity).window.attributes.softInputMode !=
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        ) {
            // The window token comes from the focused view, so nothing is hidden when no view has
            // focus.
            if (mContext.currentFocus != null)
                manager.hideSoftInputFromWindow(mContext.getCurrentFocus()!!.windowToken, 2)
        }
    }

    /**
     * 动态显示软键盘
     */
    fun showSoftInputView(mContext: Context) {
        val manager: InputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's state, so if the keyboard is already visible this
        // call hides it.
        if (manager.isActive) {
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    //显示软件盘
    fun showSoftInputFromWindow(mContext: Context, editText: EditText) {
        val manager: InputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (manager.isActive) {
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // Focus is requested after the toggle so that the EditText is the view that receives the
        // typed input.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    /**
     * Returns isActive, which is true when some view is served by the input method. In that case
     * it also hides the keyboard as a side effect.
     */
    fun isshowKeyboard(mContext: Context): Boolean {
        val manager: InputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (manager.isActive) {
            hideSoftInputView(mContext)
            return true
        }
        return false
    }

    // 获取当前茶量
    fun getTeaValue(type: Int, concentration: String): Int {
        // Returns the 1-based position of the last entry equal to concentration. Types 3 and 6
        // search PERCENTAGE_VALUE; all other types search PERCENTAGE_TWO_VALUE. With no match the
        // result is 1, the same as a match at index 0.
        var i = 0
        var j = 0
        if (type == 3 || type == 6) {
            for (s in PERCENTAGE_VALUE) {
                if (concentration == s) {
                    j = i
                }
                i++
            }
        } else {
            for (s in PERCENTAGE_TWO_VALUE) {
                if (concentration == s) {
                    j = i
                }
                i++
            }
        }
        return j + 1
    }

    /**
     * 茶浓度 = (0.02 * value² - 0.2 * value) * litre * K / divider
     *
     * K 由设备类型 mCategory 与茶味 mTeaValue 决定
     *
     * @param value 茶量
     * @return 浓度档位 1-5
     */
    fun getThickness(
        value: Int,
        litre: Int,
        divider: Int,
        mCategory: Int,
        mTeaValue: Int
    ): Int {
        // With value 50, litre 1, divider 1 and K 1, the result is 0.02*2500 - 10 = 40, which is
        // level 3. A zero divider gives Infinity or NaN, which falls through to 1.
        var kValue: String
        var mTeaValue = mTeaValue
        // The cap keeps the table index at 6 or below, so each K table needs at least 7 entries. A
        // negative tea value still throws.
        mTeaValue = if (mTeaValue < 6) mTeaValue else 6
        kValue = when (mCategory) {
            2 -> K_A_VALUE[mTeaValue]
            3, 6 -> K_B_VALUE[mTeaValue]
            4 -> K_C_VALUE[mTeaValue]
            5 -> K_D_VALUE[mTeaValue]
            7 -> K_E_VALUE[mTeaValue]
            else -> "1"
        }
        val density =
            (value * value * 0.02 - value * 0.2) * litre * kValue.toDouble() / divider
        // The ranges are inclusive and share their edges, so the earlier branch wins: 80 gives 5,
        // 60 gives 4 and 40 gives 3. Anything below 20 or above 500 gives 1.
        return if (density in 80.0..500.0) {
            5
        } else if (density in 60.0..80.0) {
            4
        } else if (density in 40.0..60.0) {
            3
        } else if (density in 20.0..40.0) {
            2
        } else {
            1
        }
    }
    fun getThickness_(
         value: Int,
         litre: Int,
         divider: Int,
         mCategory: Int,
         mTeaValue: Int
     ): Double {
         // Returns the same unrounded density that getThickness sorts into levels.
         val cappedTeaValue = if (mTeaValue < 6) mTeaValue else 6
         val kValue = when (mCategory) {
             2 -> K_A_VALUE[cappedTeaValue]
             3, 6 -> K_B_VALUE[cappedTeaValue]
             4 -> K_C_VALUE[cappedTeaValue]
             5 -> K_D_VALUE[cappedTeaValue]
             7 -> K_E_VALUE[cappedTeaValue]
             else -> "1"
         }
         return (value * value * 0.02 - value * 0.2) * litre * kValue.toDouble() / divider
     }
    /**
     * 茶量挡位 = divider / q * (0.02 * value² - 0.2 * value) / divider * K，q 取 2.5 或 6.0
     *
     * @param isStrong  1 为理论最大值情况，0 为理论最小值情况
     * @param value     茶味 公式浓度
     * @param divider   水量
     * @param mCategory 用来请求 k 值 (具体设备)
     * @param mTeaValue 用来请求 k 值 (茶味)
     */
    fun getGear(isStrong: Boolean, value: Int, divider: Int, mCategory: Int, mTeaValue: Int):
            Int {
        var mTeaValue = mTeaValue
        mTeaValue = if (mTeaValue < 6) mTeaValue else 6
        // Because q is divider divided by the factor, divider cancels out: the result is the
        // formula times K divided by 2.5 or 6. With value 80 and K 1, the formula gives 112, so
        // strong is 44.8 (level 3) and weak is about 18.7 (level 1).
        val q = divider / (if (isStrong) 2.5 else 6.0)
        val kValue = when (mCategory) {
                2 -> K_A_VALUE[mTeaValue]
                3, 6 -> K_B_VALUE[mTeaValue]
                4 -> K_C_VALUE[mTeaValue]
                5 -> K_D_VALUE[mTeaValue]
                7 -> K_E_VALUE[mTeaValue]
                else -> "1"
            }
        val finalValue = q * (value * value * 0.02 - value * 0.2) / divider * kValue.toDouble()
        return if (finalValue in 80.0..500.0) {
            5
        } else if (finalValue in 60.0..80.0) {
            4
        } else if (finalValue in 40.0..60.0) {
            3
        } else if (finalValue in 20.0..40.0) {
            2
        } else {
            1
        }
    }

    /**
     * 根据档位计算克茶
     *
     * @param isStrong  1 为理论最大值情况，0 为理论最小值情况
     * @param value     档位
     * @param divider   水量
     */
    fun getQ2Gear(isStrong: Boolean, value: Int, divider: Int): Int {
        // Example: level 5, strong, divider 10 gives 4*20*2.5/10 = 20. A zero divider gives
        // Infinity, which toInt turns into Int.MAX_VALUE, or NaN at level 1, which becomes 0.
        return ((value - 1) * 20 * (if (isStrong) 2.5 else 6.0) / divider).toInt()
    }

    /**
     * 获取 Q 值
     *
     * @param mCategory 用来请求 q 值 (具体设备)
     * @param mTeaValue 用来请求 q 值 (茶味)
     */
    fun getQValue(mCategory: Int, mTeaValue: Int): String {
        var mTeaValue = mTeaValue
        mTeaValue = if (mTeaValue < 6) mTeaValue else 6
        // Uses the same cap and category grouping as the K lookups but reads the Q tables. The
        // result stays a String for the caller to parse.
        return when (mCategory) {
            2 -> Q_A_VALUE[mTeaValue]
            3, 6 -> Q_B_VALUE[mTeaValue]
            4 -> Q_C_VALUE[mTeaValue]
            5 -> Q_D_VALUE[mTeaValue]
            7 -> Q_E_VALUE[mTeaValue]
            else -> "1"
        }
    }

    /**
     * 时间 = 材料浓度 * 水量 / ((0.02 * num² - 0.2 * num) * K)
     *
     * @param num  选择的挡位值
     * @param litre  酿茶水量
     * @param resourceConcentrationValue  材料浓度
     * @param category  设备类型
     * @param teaValue  茶味
     */
    fun getTime(
        num: Int,
        litre: Int,
        resourceConcentrationValue: Double,
        category: Int,
        teaValue: Int
    ): Int {
        // Example: num 20, K 1, concentration 100, litre 2 gives 200 / (8 - 4) = 50. The
        // denominator is zero at num 0 and 10 and negative from 1 to 9. When it is zero, a
        // positive numerator gives Infinity, which toInt turns into Int.MAX_VALUE.
        var cTeaValue = teaValue
        cTeaValue = if (cTeaValue < 6) cTeaValue else 6
        val kValue = when (category) {
            2 -> K_A_VALUE[cTeaValue]
            3, 6 -> K_B_VALUE[cTeaValue]
            4 -> K_C_VALUE[cTeaValue]
            5 -> K_D_VALUE[cTeaValue]
            7 -> K_E_VALUE[cTeaValue]
            else -> "1"
        }
        return (resourceConcentrationValue * litre / ((num * num * 0.02 - num * 0.2) * kValue.toDouble())).toInt()
    }

    fun getTeaColor(teaName: String): Int {
        // Each listed tea name maps to a fixed index in drinkColor; any other name, including an
        // empty one, uses index 6.
        return when (teaName) {
            "白茶" -> drinkColor[5]
            "乌龙茶" -> drinkColor[0]
            "花草茶" -> drinkColor[2]
            "红茶" -> drinkColor[1]
            "养生茶" -> drinkColor[3]
            "普洱茶" -> drinkColor[4]
            else -> drinkColor[6]
        }
    }

    fun getTeaValue(concentration: String): Int {
        // An empty string gives 1, and text that is not a number throws NumberFormatException. The
        // bands are the same as in getThickness, so 80 gives 5.
        return if (TextUtils.isEmpty(concentration)) 1 else {
            val num = concentration.toDouble()
            if (num in 80.0..500.0) {
                5
            } else if (num in 60.0..80.0) {
                4
            } else if (num in 40.0..60.0) {
                3
            } else if (num in 20.0..40.0) {
                2
            } else {
                1
            }
        }
    }

    fun getThicknessValue(
        value: Int,
        litre: Int,
        divider: Int,
        mCategory: Int,
        mTeaValue: Int
    ): Double {
        // Gives the same result as getThickness_.
        var kValue: String
        var mTeaValue = mTeaValue
        mTeaValue = if (mTeaValue < 6) mTeaValue else 6
        kValue = when (mCategory) {
            2 -> K_A_VALUE[mTeaValue]
            3, 6 -> K_B_VALUE[mTeaValue]
            4 -> K_C_VALUE[mTeaValue]
            5 -> K_D_VALUE[mTeaValue]
            7 -> K_E_VALUE[mTeaValue]
            else -> "1"
        }
        return (value * value * 0.02 - value * 0.2) * litre * kValue.toDouble() / divider
    }

    /**
     * 保存View生成一张bitmap图片点击保存后保存图片
     */
    fun saveBitmap(mActivity: Activity, view: View): String {
        // The view must already be laid out so that its drawing cache holds a bitmap. Only
        // IOException is caught, and that path returns an empty string.
        try {
            view.buildDrawingCache()
            val bitmap = view.drawingCache
            val fileFolder = Environment.getExternalStorageDirectory()
            val path = fileFolder.path
            // The name comes from the current date text, so a second save with the same date text
            // deletes and replaces the earlier file.
            val name = "${DateFormatUtils.nowDate}.png"
            val filePath = "$path/$name"
            val file = File(filePath)
            file.delete()
            file.createNewFile()
            val stream = FileOutputStream(file)
            val bos = BufferedOutputStream(stream)

            // use closes the buffered stream, and that also closes the FileOutputStream underneath
            // it.
            bos.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.flush()
            }
            // The bitmap is the view's own cache, so the view releases it and the next save builds
            // a new one.
            view.destroyDrawingCache()
            val mImageUri = Uri.fromFile(file)
            // The broadcast asks the media scanner to index the new file so gallery apps can list
            // it.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mImageUri)
            mActivity.sendBroadcast(intent)
            toast("图片保存成功")
            return filePath
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * Runs asynchronously and creates a new OkHttpClient on each call. OkHttp calls these
     * callbacks on its own worker thread, so DeviceDownLoad receives them off the main thread.
     */
    fun downloadFile(url: String, deviceDownLoad: DeviceDownLoad) {
        val time = System.currentTimeMillis()
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Log.i("DOWNLOAD", "download failed 1")
                deviceDownLoad.downLoadFail()
            }

            override fun onResponse(call: Call, response: Response) {
                var sink: BufferedSink? = null
                try {
                    // An error status such as 404 is a failed download; its page is not saved.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    val root = StorageManager.getDocPath()
                    // The file name is everything after the last '/', so any query string becomes
                    // part of the name, and a URL ending in '/' gives an empty name.
                    val fileName = url.substring(url.lastIndexOf("/") + 1)
                    val desFile = File(root, fileName)
                    sink = desFile.sink().buffer()
                    // When the body is null nothing is written, the created file stays empty, and
                    // the download still counts as a success.
                    response.body?.source()?.let { sink.writeAll(it) }
                    // The sink is closed here so its bytes are flushed before the name is saved.
                    // The finally block closes it on the failure path too.
                    sink.close()
                    // The name is recorded only once the body is written.
                    AccountManager.saveDownload(fileName)
                    deviceDownLoad.downLoadSuccess()
                    Log.i("DOWNLOAD", "download success")
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - time))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("DOWNLOAD", "download failed 2")
                    // A partial file written before the failure is left in place.
                    deviceDownLoad.downLoadFail()
                } finally {
                    sink?.close()
                    // Closing the response frees its connection whether the download succeeded or
                    // failed.
                    response.close()
                }
            }
        })
    }

    /**
     * Keeps one watcher per EditText so that calling setEditTextRange again replaces the old
     * watcher instead of stacking a second one. Both are held weakly, so a closed screen's
     * EditText is freed.
     */
    private val mEdtWatcherMap: WeakHashMap<EditText?, WeakReference<TextWatcher>> =
        WeakHashMap<EditText?, WeakReference<TextWatcher>>()//EditText绑定一个TextWatcher

    fun setEditTextRange(editText: EditText?, min: Int, max: Int) {
        // The watcher from an earlier call is removed first, so only the newest min and max apply.
        val textWatcher = mEdtWatcherMap[editText]?.get()
        if (textWatcher != null && editText != null) {
            editText.removeTextChangedListener(textWatcher)
        }
        //范围编辑框监听文字改变事件
        val mTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //s修改之前的所有文字  start起始位置  count将被替换的文字数量  after替换后的新文字数量
                LogUtils.e("beforeTextChanged s=" + s.toString() + "; start=" + start + "; count=" + count + "; after=" + after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                LogUtils.e("onTextChanged s=" + s.toString() + "; start=" + start + "; before=" + before + "; count=" + count)
                //s修改之后的文字, start起始位置,before被替换的文字数量 count新加入的文字数量  count-before=增加的文字总量
                if (s.toString().isEmpty()) {
                    // Empty text is replaced with min, so the field cannot stay empty.
                    editText?.setText("" + min)
                } else {
                    //可完整输入
                    val value = s.toString().toInt()
                    val first = s.toString().substring(0, 1)
                    // Leading zeros are removed by rewriting the parsed number, so "05" becomes
                    // "5". Each setText runs this method again on the new text.
                    if (first.contains("0") && value != 0) { //判断第一个是否为0
                        //甩掉第一个0 再判断一次
                        editText?.setText("" + value)
                    } else {
                        //判断是否范围内
                        if (value < min) {
                            editText?.setText("" + min)
                        } else {
                            // Several repairs are tried in order. With min 10 and max 50, "57"
                            // loses its first digit to give 7, which is out of range, so the
                            // result is 50.
                            if (value > max) {
                                var a = s.toString().substring(1)
                                if (a.isEmpty()) a = "0"
                                if (a.toInt() in min..max) {
                                    editText?.setText("" + a.toInt())
                                } else {
                                    var b: String = s.toString().substring(0, s.toString()
                                        .length - 1)
                                    // The check looks at the text without its last character, but
                                    // the zero removed is the first '0' in the whole text. With
                                    // min 10 and max 99, "105" becomes "15".
                                    if (b.contains("0")) {
                                        var c =
                                            s.toString().substring(0, s.toString().indexOf("0"))
                                        c += s.toString().substring(s.toString().indexOf("0") + 1)
                                        if (c.toInt() in min..max) {
                                            editText?.setText("" + c.toInt())
                                        } else {
                                            editText?.setText("" + max)
                                        }
                                    } else {
                                        editText?.setText("" + max)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                //s最终呈现的全部文本
                LogUtils.e("afterTextChanged s=$s")
            }
        }
        editText?.addTextChangedListener(mTextWatcher)
        // The EditText holds the watcher strongly as a listener, so this weak reference stays
        // valid while the watcher is attached.
        mEdtWatcherMap[editText] = WeakReference(mTextWatcher)
    }


    /**
     * Unlike setEditTextRange, this keeps no record of watchers, so each call adds one more.
     * Passing -1 for either bound turns off both checks.
     */
    fun setRegion(et: EditText?, minMark: Int, maxMark: Int) {
         et?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                var content = s.toString()
                // Edits at position 0 or 1 are not clamped here. For example, with max 100, typing
                // "15" changes nothing here, but typing a third digit to make "150" is clamped to
                // "100".
                if (start <= 1) {
                    return
                }
                if (minMark == -1 || maxMark == -1) {
                    return
                }
                // Text that is not a number throws NumberFormatException here, because this parse
                // has no try.
                val inputTxt: Int = s.toString().toInt()
                if (inputTxt > maxMark) {
                    content = maxMark.toString()
                } else if (inputTxt < minMark) {
                    content = minMark.toString()
                }
                // Text already within range is left as typed, so the cursor stays where it is.
                if (content != s.toString()) et.setText(content)
            }

            // This runs after every edit, including the early-position edits skipped above, but it
            // only enforces the maximum. The setText call runs the watchers again, and they stop
            // once the text equals maxMark.
            override fun afterTextChanged(s: Editable) {
                if (s.toString() == "")
                    return
                if (minMark == -1 || maxMark == -1) {
                    return
                }
                var result = 0
                try {
                    // Text that fails to parse leaves result at 0, which never exceeds a
                    // non-negative maximum, so nothing changes.
                    result = s.toString().toInt()
                } catch (e: NumberFormatException) {
                }
                if (result > maxMark) {
                    et.setText(maxMark.toString())
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })
    }


    /**
     * The extension below compiles to a JVM method init(WebView) as well, so a different JVM name
     * is needed to avoid a signature clash. This wrapper also lets Java code and code outside the
     * object reach the member extension.
     */
    @JvmName("initWebView")
    fun init(webView: WebView) = webView.init()

    /**
     * Enables JavaScript, lets scripts open windows, allows file access, skips the cache so every
     * page loads from the network, and keeps zoom while hiding its controls. It returns the same
     * WebView so calls can be chained.
     */
    fun WebView.init() : WebView {
        this.settings.javaScriptEnabled = true
        this.settings.loadWithOverviewMode = true
        this.settings.setSupportZoom(true)
        // 设置是否支持缩放
        this.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // 支持自由定制屏幕布局的一种算法，忽略原始的HTML页面排版,内容将自适应屏幕宽度
        this.settings.defaultTextEncodingName = "utf-8"
        // 设置在一个WebView中所使用的文本编码

        this.settings.loadsImagesAutomatically = true
        // 设置建议网络内容加载器WebView对象是否应该在页面加载完毕之后加载图片
        this.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // 设置WebView缓存的使用模式,不使用缓存
        this.settings.javaScriptEnabled = true
        // 设置WebView启用JS功能
        this.settings.setDisplayZoomControls(false);
        //隐藏webview缩放按钮
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        // 支持通过JS打开新的窗口
        this.settings.allowFileAccess = true
        // mixedContentMode exists only from Lollipop onward, so older versions skip it and keep
        // their default mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上不允许混合模式加载
            this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        }
        return this
    }

    /**
     * Equal bounds give min - 1, otherwise min; for example, max 3 and min 3 give 2.
     */
    fun gearCheck(max: Int, min: Int): Int{
        return if(max == min)  min -1 else min
    }
}
