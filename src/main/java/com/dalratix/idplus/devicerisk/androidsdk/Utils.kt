/*
 * Groups helpers for the SDK: text and number formatting, document date parsing and printing, a
 * connectivity check, tracker list setup, LiveData merging, key presence checks, context trimming
 * and image metadata reading. Most functions stand alone. The connection path is chained:
 * fetchConnectionStatus wraps checkForConnection, which asks isInternetAvailable and throws to
 * trigger retries, and both error branches share the file-level isErrorEmitted flag. Document
 * dates move through DocumentDateBarcode: parsers split a string or Date into year, month and day
 * strings, and the formatters expand short years and print yyyy-MM-dd. checkForSensors and
 * getDefaultSensors change the caller's list in place.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.drew.imaging.ImageMetadataReader
import com.drew.imaging.ImageProcessingException
import com.dalratix.idplus.devicerisk.androidsdk.model.DocumentDateBarcode
import com.dalratix.idplus.devicerisk.androidsdk.model.ResultWrapper
import com.dalratix.idplus.devicerisk.androidsdk.sensors.DeviceRiskManager
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retryWhen

private const val TAG = "DR_SDK_Utils"

private const val DATE_FORMAT = "MM/dd/yyyy"
private const val BARCODE_DATE_FORMAT = "yyyyMMdd"
/**
 * Serves both as the output pattern and as the map of field offsets in getDocumentDateBarcode, so
 * editing it changes both.
 */
private const val BARCODE_DATE_FORMAT_PRINT = "yyyy-MM-dd"
/**
 * File-level flag, so its value is shared by every flow fetchConnectionStatus returns; it lets the
 * catch block skip emitting when retryWhen already emitted an error.
 */
private var isErrorEmitted = false

/**
 * A letter is capitalized only when it is the first letter since the start or since the last
 * whitespace; non-letters keep the flag set, so "3d print" becomes "3D Print".
 */
fun capitalize(str: String): String {
    if (TextUtils.isEmpty(str)) {
        return str
    }
    val arr = str.toCharArray()
    var capitalizeNext = true

    val phrase = StringBuilder()
    for (c in arr) {
        if (capitalizeNext && Character.isLetter(c)) {
            phrase.append(Character.toUpperCase(c))
            capitalizeNext = false
            continue
        } else if (Character.isWhitespace(c)) {
            capitalizeNext = true
        }
        phrase.append(c)
    }

    return phrase.toString()
}

/**
 * Scans every ISO country and maps an alpha-3 code to its alpha-2 code, so "USA" gives "US"; an
 * unmatched code comes back unchanged and null becomes "".
 */
fun getIso(isoCode: String?): String {
    val countries = Locale.getISOCountries()
    for (country in countries) {
        val locale = Locale(Locale.ENGLISH.language, country)
        if (isoCode == locale.isO3Country) {
            return locale.country
        }
    }
    return isoCode ?: ""
}

fun getDate(milliSeconds: Long): String {
    val formatter = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = milliSeconds
    return formatter.format(calendar.time)
}

fun extractNumber(number: Double): String {
    // Always prints fourteen decimals, so 0.5 gives "0.50000000000000"; the decimal separator
    // follows the default locale.
    return "%.14f".format(number)
}

// Retries up to three times on IOException with a growing delay, then emits a network error
fun fetchConnectionStatus(context: Context): Flow<ResultWrapper> {
    return checkForConnection(context)
        .flowOn(Dispatchers.IO)
        .retryWhen { cause, attempt ->
            var delayTime = 0L
            if (cause is IOException && attempt < 3) {
                delayTime = (2000 * (attempt + 1))
                logSDK("Coroutines Flow", delayTime.toString())
                delay(delayTime)
                true
            } else {
                isErrorEmitted = true
                emit(ResultWrapper.NetworkError("Retries Expired!", null))
                false
            }
        }
        .catch {
            if (isErrorEmitted.not()) {
                isErrorEmitted = true
                emit(ResultWrapper.UnKnownError("UnKwnown Error"))
            }
        }
}

/**
 * Going offline is signalled by throwing IOException so the retryWhen in fetchConnectionStatus can
 * retry; online emits a single Success(true).
 */
fun checkForConnection(context: Context): Flow<ResultWrapper> = flow {
    if (isInternetAvailable(context).not()) {
        throw IOException()
    }
    emit(
        ResultWrapper.Success(
            true
        )
    )
}

/**
 * Both branches need the ACCESS_NETWORK_STATE permission; the annotation only silences the lint
 * check.
 */
@SuppressLint("MissingPermission")
fun isInternetAvailable(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val nw = connectivityManager.activeNetwork ?: return false
        val actNw = connectivityManager.getNetworkCapabilities(nw) ?: return false
        // Only Wi-Fi, cellular and Ethernet transports count; any other transport returns false,
        // and whether the network actually reaches the internet is not tested.
        return when {
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    } else {
        val nwInfo = connectivityManager.activeNetworkInfo ?: return false
        return when (nwInfo.type) {
            ConnectivityManager.TYPE_MOBILE -> true
            ConnectivityManager.TYPE_WIFI -> true
            ConnectivityManager.TYPE_ETHERNET -> true
            else -> false
        }
    }
}

/**
 * Mutates and returns the same list. If it holds Motion, Motion is replaced by six sensor entries
 * appended at the end, and entries already present are added again. An empty list gets the four
 * defaults. Any other list is returned unchanged.
 */
fun checkForSensors(trackers: MutableList<DeviceRiskManager.DeviceRiskDataSourcesEnum>):
        MutableList<DeviceRiskManager.DeviceRiskDataSourcesEnum> {

    if(hasSensors(trackers) && trackers.contains(DeviceRiskManager.DeviceRiskDataSourcesEnum.Motion)){
        trackers.remove(DeviceRiskManager.DeviceRiskDataSourcesEnum.Motion)
        trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Accelerometer)
        trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Magnetometer)
        trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Gravity)
        trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Gyroscope)
        trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Rotation)
        trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.MotionProximity)
        return trackers
    }

    if(!hasSensors(trackers)){
        getDefaultSensors(trackers)
    }

    return trackers
}

/**
 * True for any non-empty list.
 */
fun hasSensors(trackers: MutableList<DeviceRiskManager.DeviceRiskDataSourcesEnum>): Boolean {
    return trackers.size > 0
}

/**
 * Appends to the list it is given instead of building a new one.
 */
fun getDefaultSensors(trackers: MutableList<DeviceRiskManager.DeviceRiskDataSourcesEnum>): MutableList<DeviceRiskManager.DeviceRiskDataSourcesEnum> {
    trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Device)
    trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Locale)
    trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Network)
    trackers.add(DeviceRiskManager.DeviceRiskDataSourcesEnum.Accessibility)
    return trackers
}

fun logSDK(tag: String, message: String) {
    // An ISO-8601 UTC instant is appended on API 26 and up; older devices log the message followed
    // by a single space.
    val timeStamp: String = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter.ISO_INSTANT
                .format(Instant.now())
        } else {
            ""
        }
    } catch (e: Throwable) {
        Log.e(tag, "logSDK timeStamp error: ${e.message}")
        ""
    }
    Log.d(tag, "$message $timeStamp")
}

/**
 * A first-four-digit value above 1300 means a yyyyMMdd string; otherwise the string is read as
 * MMddyyyy, so a prefix of 0512 (512) selects month 05, day 12 and the year from characters 4 to
 * 8. Strings shorter than eight characters or with a non-numeric prefix throw.
 */
fun String.parseDateBarcode(): DocumentDateBarcode {
    val yearPref = this.substring(0, 4).toInt()
    val (year, month, day) = if (yearPref > 1300) {
        "ISO"
    } else {
        "Other"
    }.let {
        if (it == "Other") {
            Triple(
                this.substring(4, 8),
                this.substring(0, 2),
                this.substring(2, 4)
            )
        } else {
            Triple(
                this.substring(0, 4),
                this.substring(4, 6),
                this.substring(6, 8)
            )
        }
    }

    return DocumentDateBarcode(year, month, day)
}

/**
 * The two-digit year is placed in the 2000s, so "07" becomes "2007"; month and day are the next
 * two pairs, unvalidated.
 */
fun String.yymmddToDocumentDateBarcode(): DocumentDateBarcode {
    val yy = this.substring(0, 2)
    val calendar = Calendar.getInstance()
    val year = if (yy.toInt() > 1900 && yy.toInt() <= calendar[Calendar.YEAR]) {
        yy
    } else {
        (yy.toInt() + 2000).toString()
    }
    val month: String = this.substring(2, 4)
    val day: String = this.substring(4, 6)
    return DocumentDateBarcode(year, month, day)
}

/**
 * A two-digit year that would land after the current year goes to the 1900s, so "85" becomes
 * "1985", while a year not yet passed such as "05" becomes "2005".
 */
fun String.DOByymmddToDocumentDateBarcode(): DocumentDateBarcode {
    val yy = this.substring(0, 2)
    val calendar = Calendar.getInstance()
    val year = if ((yy.toInt() > 1900) && (yy.toInt() <= calendar[Calendar.YEAR])) {
        yy
    } else if ((yy.toInt() + 2000) > calendar[Calendar.YEAR]) {
        (yy.toInt() + 1900).toString()
    } else {
        (yy.toInt() + 2000).toString()
    }
    val month: String = this.substring(2, 4)
    val day: String = this.substring(4, 6)
    return DocumentDateBarcode(year, month, day)
}

fun Date.toDocumentDateBarcode(): DocumentDateBarcode {
    val c: Calendar = Calendar.getInstance()
    c.time = this
    // Calendar.MONTH is zero-based, hence the +1; fields are zero-padded and taken in the default
    // time zone.
    val year = String.format("%04d", c.get(Calendar.YEAR))
    val month = String.format("%02d", c.get(Calendar.MONTH) + 1)
    val day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH))
    return DocumentDateBarcode(year, month, day)
}

fun DocumentDateBarcode.toString(): String {
    return this.year + "-" + this.month + "-" + this.day
}

/**
 * Years above 1900 are kept; shorter years use the same 1900/2000 rule as
 * DOByymmddToDocumentDateBarcode. Calendar is lenient, so a day of 32 rolls into the next month
 * instead of failing; non-numeric fields return null.
 */
fun DocumentDateBarcode.documentDateBarcodeToAPIString(): String? {
    var result: String?
    try {
        val cal = Calendar.getInstance()
        val calendarYear = cal[Calendar.YEAR]
        val year =
            if (this.year.toInt() > 1900) {
                this.year.toInt()
            } else if ((this.year.toInt() + 2000) > calendarYear) {
                this.year.toInt() + 1900
            } else {
                this.year.toInt() + 2000
            }
        cal.set(year, this.month.toInt() - 1, this.day.toInt())
        result = SimpleDateFormat(BARCODE_DATE_FORMAT_PRINT, Locale.getDefault()).format(cal.time)
    } catch (e: Exception) {
        result = null
    }
    return result
}

/**
 * Follows the same year rule and yyyy-MM-dd output as documentDateBarcodeToAPIString.
 */
fun DocumentDateBarcode.documentDateToString(): String? {
    var result: String?
    try {
        val cal = Calendar.getInstance()
        val calendarYear = cal[Calendar.YEAR]
        val year =
            if (this.year.toInt() > 1900) {
                this.year.toInt()
            } else if ((this.year.toInt() + 2000) > calendarYear) {
                this.year.toInt() + 1900
            } else {
                this.year.toInt() + 2000
            }
        cal.set(year, this.month.toInt() - 1, this.day.toInt())
        result = SimpleDateFormat(BARCODE_DATE_FORMAT_PRINT, Locale.getDefault()).format(cal.time)
    } catch (e: Exception) {
        result = null
    }
    return result
}

/**
 * Only the year expansion: "2010" stays 2010 and "85" becomes 1985; a non-numeric year gives null.
 */
fun DocumentDateBarcode.getYearFromDocumentDate(): Int? {
    var result: Int?
    try {
        val cal = Calendar.getInstance()
        val calendarYear = cal[Calendar.YEAR]
        result = if (this.year.toInt() > 1900) {
            this.year.toInt()
        } else if ((this.year.toInt() + 2000) > calendarYear) {
            this.year.toInt() + 1900
        } else {
            this.year.toInt() + 2000
        }
    } catch (e: Exception) {
        result = null
    }

    return result
}

/**
 * Emits true only when every source's latest value is true; sources that have not emitted yet
 * count as false. With no sources the value stays false. Setting the value requires the main
 * thread, and sources are observed only while the result is active.
 */
fun mergeBooleanWithAnd(vararg liveDatas: LiveData<Boolean>): LiveData<Boolean> {
    val mergedLiveData: MediatorLiveData<Boolean> = MediatorLiveData()
    mergedLiveData.value = false
    val needsUpdate: MutableList<Boolean> = liveDatas.map { false }.toMutableList()

    fun update(mergedLiveData: MediatorLiveData<Boolean>, needsUpdate: List<Boolean>) {
        mergedLiveData.value = needsUpdate.all { it }
    }

    liveDatas.forEachIndexed { index, data ->
        mergedLiveData.addSource(data) {
            needsUpdate[index] = it
            update(mergedLiveData, needsUpdate)

        }
    }
    return mergedLiveData
}

/**
 * Behaves the same as the vararg overload, taking a list.
 */
fun mergeBooleanWithAnd(liveDatas: List<LiveData<Boolean>>): LiveData<Boolean> {
    val mergedLiveData: MediatorLiveData<Boolean> = MediatorLiveData()
    mergedLiveData.value = false
    val needsUpdate: MutableList<Boolean> = liveDatas.map { false }.toMutableList()

    fun update(mergedLiveData: MediatorLiveData<Boolean>, needsUpdate: List<Boolean>) {
        mergedLiveData.value = needsUpdate.all { it }
    }

    liveDatas.forEachIndexed { index, data ->
        mergedLiveData.addSource(data) {
            needsUpdate[index] = it
            update(mergedLiveData, needsUpdate)
        }
    }
    return mergedLiveData
}

fun TextView.setCountdownText(millisUntilFinished: Long){
    // Rounds to the nearest whole second, half up: 1499 ms shows "1", 1500 ms shows "2".
    text = (Math.round(millisUntilFinished / 1000.0)).toString()
}

fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // The case-sensitive prefix check avoids repeating the maker, so maker "acme" with model "X1"
    // gives "Acme X1".
    return if (model.startsWith(manufacturer)) {
        capitalize(model)
    } else {
        capitalize(manufacturer) + " " + model
    }
}

fun TextView.underline() {
    // ORs the flag so existing paint flags such as strike-through are kept.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun String.getDocumentDateBarcode() : DocumentDateBarcode {

    // With the pattern yyyy-MM-dd the year is read from 0..4, month from 5..7 and day from 8..10;
    // too short an input falls back to "0" for all three fields, and digits are not checked.
    return try {
        val monthIdx = BARCODE_DATE_FORMAT_PRINT.indexOf("MM")
        val dayIdx = BARCODE_DATE_FORMAT_PRINT.indexOf("dd")
        val yearIdx = BARCODE_DATE_FORMAT_PRINT.indexOf("yyyy")
        val year = this.substring(yearIdx, yearIdx + 4)
        val month = this.substring(monthIdx, monthIdx + 2)
        val day = this.substring(dayIdx, dayIdx + 2)
        DocumentDateBarcode(year, month, day)
    } catch (e: Exception) {
        DocumentDateBarcode("0", "0", "0")
    }
}

/**
 * Any non-null key, whatever its content, returns null; only null returns the missing-key message.
 */
fun verifyIdPlusKey(idPlusKey: String?) : String?{
    val missing = idPlusKey?.let{ "" } ?: "idPlusAuthKey"
    return if(missing != "") "LicenseValidationError: Missing $missing" else null
}

/**
 * The parameter defaults to null, so a call without an argument always returns the missing-key
 * message.
 */
fun verifyDalratixPublicKey(socPublicKey: String? = null) : String?{
    val missing = socPublicKey?.let{ "" } ?: "dalratixPublicKey"
    return if(missing != "") "LicenseValidationError: Missing $missing" else null
}

/**
 * Null passes through; longer strings are cut to Constants.MAX_CONTEXT_CHARACTER. The full input
 * is logged before trimming.
 */
internal fun getValidStringContext(stringContext: String?): String?  {
    Log.d(TAG, "getValidStringContext - stringContext: $stringContext")
    return stringContext?.let {
        if (it.length > Constants.MAX_CONTEXT_CHARACTER) {
            stringContext.substring(0, Constants.MAX_CONTEXT_CHARACTER)
        } else {
            stringContext
        }
    }
}

/**
 * The prefix is added before trimming, so it counts toward the length limit and the end of the
 * input is what gets cut.
 */
internal fun getOtherContextString(stringContext: String?): String? {
    Log.d(TAG, "getOtherContextString - stringContext: $stringContext")
    return stringContext?.let {
        getValidStringContext("${Constants.OTHER_CONTEXT_PREFIX}$it")
    }
}

/**
 * Each tag of each directory becomes one pair; a name of "Front" and tag "Image Width" give the
 * key "front_image_width" with the tag's description as value. Tags sharing a name across
 * directories yield repeated keys, in directory order.
 */
@Throws(ImageProcessingException::class, IOException::class)
fun extractExifData(data: ByteArray, name: String): List<Pair<String, String>> {
    val list = mutableListOf<Pair<String, String>>()
    val metadata = ImageMetadataReader.readMetadata(BufferedInputStream(ByteArrayInputStream(data)), data.size.toLong())
    for (directory in metadata.directories) {
        for (tag in directory.tags) {
            val key: String = tag.tagName.toString().replace(" ", "_").lowercase(Locale.getDefault())
            val valueString = "${name.lowercase(Locale.getDefault())}_$key"
            val description = tag.description
            list += Pair(valueString, description)
        }
    }
    return list
}
