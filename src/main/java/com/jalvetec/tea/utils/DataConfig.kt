/*
 * Holds shared app constants: request and intent codes, label lists, colour tables, numeric tables
 * kept as strings, BLE UUIDs and fixed BLE command frames. Non-const values are built together
 * when the file's class first loads, so the first access runs every Color.parseColor call here.
 * The lists and byte arrays are mutable and shared, so a write through any reference changes them
 * for every caller.
 */
package com.jalvetec.tea.utils

import android.graphics.Color
import com.jalvetec.tea.R

const val IMAGE_COUNT = 9

const val IMAGE_COUNT_MIN = 1

const val IMAGE_PICKER_CODE = 100

const val IMAGES_PICKER_CODE = 101

val MSG_VALUE = arrayListOf("login", "register", "backpwd", "binding")

val TASK_VALUE = arrayListOf("datum", "sign", "day", "invite")

const val COMMON_DEFAULT = 0

const val COMMON_COUNT = 1

const val COMMON_COUNT_TWO = 2

const val COMMON_COUNT_THREE = 3

const val COMMON_COUNT_FOUR = 4

const val COMMON_COUNT_FIVE = 5

const val COMMON_PAGE_SIZE = 15

const val COMMON_KEY = "common_key"

const val COMMON_TYPE = "common_type"

const val COMMON_INFO = "common_info"

const val COMMON_SUM = "common_sum"

const val INTENT_TEA = 777

const val INTENT_CONNECT = 888

const val INTENT_ERROR = 999

const val COMMON_INTENT = 666

val SEX_VALUE = arrayListOf("未知", "男", "女")

val COLLECT_VALUE = arrayListOf("文章", "参数")

/**
 * Seven entries, so an index of 7 or above throws.
 */
val drinkColor = intArrayOf(
    Color.parseColor("#FEDBBA"),
    Color.parseColor("#FFBB78"),
    Color.parseColor("#FF6D6D"),
    Color.parseColor("#FFCBCB"),
    Color.parseColor("#8BC1FF"),
    Color.parseColor("#658EFF"),
    Color.parseColor("#96E2C6")
)

/**
 * Keyed by the six TEA_VALUE names plus 白水; a lookup with any other name returns null.
 */
val drinkColor_ = mapOf<String, Int>(
    "乌龙茶" to Color.parseColor("#bb001d"),
    "红茶" to Color.parseColor("#162659"),
    "花草茶" to Color.parseColor("#008721"),
    "养生茶" to Color.parseColor("#d89d45"),
    "普洱" to Color.parseColor("#8997a7"),
    "白茶" to Color.parseColor("#cdc7a9"),
    "白水" to Color.parseColor("#FFCBCB")
)

/**
 * Each K_ list has seven entries and each Q_ list has six. The values are text, so they must be
 * parsed before any arithmetic.
 */
val K_A_VALUE = arrayListOf("2.2", "2.2", "1.5", "1.2", "1", "0.6", "0.3")
val K_B_VALUE = arrayListOf("2.8", "2.8", "2", "1.5", "1.2", "0.7", "0.3")
val K_C_VALUE = arrayListOf("2", "2", "1", "0.7", "0.5", "0.3", "0.3")
val K_D_VALUE = arrayListOf("2", "2", "1", "0.7", "0.7", "0.4", "0.3")
val K_E_VALUE = arrayListOf("2.2", "2.2", "2.2", "1.5", "1.5", "0.7", "0.3")
val Q_A_VALUE = arrayListOf("12.9", "12.9", "32.3", "38.8", "64.6", "71.1")
val Q_B_VALUE = arrayListOf("19.4", "19.4", "48.5", "58.1", "72.7", "86.1")
val Q_C_VALUE = arrayListOf("9.7", "16.2", "22.6", "32.3", "64.6", "64.6")
val Q_D_VALUE = arrayListOf("19.4", "19.4", "38.8", "43.1", "64.6", "64.6")
val Q_E_VALUE = arrayListOf("13.4", "13.4", "33.6", "50.4", "73.9", "74.7")


/**
 * Both thickness label lists hold the same five labels, matching the five drawables in
 * THICKNESS_RES by count.
 */
val THICKNESS_VALUE = arrayListOf("1档", "2档", "3档", "4档", "5档")
val THICKNESS_TWO_VALUE = arrayListOf("1档", "2档", "3档", "4档", "5档")
val THICKNESS_RES = arrayListOf(R.mipmap.ic_thickness_a,R.mipmap.ic_thickness_b,R.mipmap.ic_thickness_c,R.mipmap.ic_thickness_d,R.mipmap.ic_thickness_e)

val PERCENTAGE_VALUE = arrayListOf("20", "40", "60", "80", "100")
/**
 * Five entries like PERCENTAGE_VALUE, but the last two are both 100.
 */
val PERCENTAGE_TWO_VALUE = arrayListOf("25", "50", "75", "100", "100")

/**
 * Six names here and six drawables in TEA_RES, so an index valid in one is valid in the other.
 */
val TEA_VALUE = arrayListOf("乌龙茶", "红茶", "花草茶", "养生茶", "普洱", "白茶")

val TEA_RES = arrayListOf(R.mipmap.ic_tea_red,R.mipmap.ic_tea_blue,R.mipmap.ic_tea_green,R.mipmap.ic_tea_gold,R.mipmap.ic_tea_gray,R.mipmap.ic_tea_white)

/**
 * WATER_NAME and WATER_VALUE both have five entries, so one index can read both.
 */
val WATER_NAME = arrayListOf("泡奶粉", "温开水", "泡枸杞", "泡绿茶", "开水")

val WATER_VALUE = arrayListOf("45", "60", "75", "85", "100")

/**
 * These headers are stored as text, while the frames further down are byte arrays.
 */
const val OTAData = "55aa000b"

const val TeaSetData = "55aa00060005"

const val TeaSetAllData = "55aa0005001A"

const val TeaCheckData = "55aa00070004"

const val UUIDData = "55aa000f0034"

const val CheckSureData = "55aa0008001e"

const val CheckBackData = "55aa00090000"

const val taoBaoUrl = "https://shop.example/?app=android"

/**
 * The two characteristic UUIDs share the service UUID's form and differ only in the first group.
 */
const val uuid_service = "0000ff00-0000-1000-8000-00805f9b34fb"
const val uuid_characteristic_read_fir = "0000ff02-0000-1000-8000-00805f9b34fb"
const val uuid_characteristic_read = "0000ff01-0000-1000-8000-00805f9b34fb"

// BLE command frames, each followed by its trailing byte
var productTotal = 0b00.toByte()

/**
 * Seven bytes long, while every other frame in this file has eight.
 */
val productData = byteArrayOf(
    0x55.toByte(),
    0xAA.toByte(),
    0x00.toByte(),
    0x01.toByte(),
    0x00.toByte(),
    0x00.toByte(),
    productTotal
)

val CheckBrewingTotal = 0x09.toByte()

val CheckBrewingData = byteArrayOf(
    0x55.toByte(),
    0xAA.toByte(),
    0x00.toByte(),
    0x02.toByte(),
    0x00.toByte(),
    0x01.toByte(),
    0x07.toByte(),
    CheckBrewingTotal
)

/**
 * As with productTotal, DeviceData keeps the value read at build time.
 */
var DeviceTotal = 0x03.toByte()
val DeviceData = byteArrayOf(
    0x55.toByte(),
    0xAA.toByte(),
    0x00.toByte(),
    0x03.toByte(),
    0x00.toByte(),
    0x01.toByte(),
    0x00.toByte(),
    DeviceTotal
)
val TeaWakeTotal = 0x06.toByte()
/**
 * TeaWakeData, TeaStarData and TeaEndData differ only in the seventh byte and in their trailing
 * total.
 */
val TeaWakeData = byteArrayOf(
    0x55.toByte(),
    0xAA.toByte(),
    0x00.toByte(),
    0x04.toByte(),
    0x00.toByte(),
    0x01.toByte(),
    0x02.toByte(),
    TeaWakeTotal
)
val TeaStarTotal = 0x05.toByte()
val TeaStarData = byteArrayOf(
    0x55.toByte(),
    0xAA.toByte(),
    0x00.toByte(),
    0x04.toByte(),
    0x00.toByte(),
    0x01.toByte(),
    0x01.toByte(),
    TeaStarTotal
)
val TeaEndTotal = 0x04.toByte()

val TeaEndData = byteArrayOf(
    0x55.toByte(),
    0xAA.toByte(),
    0x00.toByte(),
    0x04.toByte(),
    0x00.toByte(),
    0x01.toByte(),
    0x00.toByte(),
    TeaEndTotal
)
val SetNowTotal = 0x10.toByte()
val SetNowData = byteArrayOf(
    0x55.toByte(),
    0xAA.toByte(),
    0x00.toByte(),
    0x06.toByte(),
    0x00.toByte(),
    0x05.toByte(),
    0x06.toByte(),
    SetNowTotal
)
