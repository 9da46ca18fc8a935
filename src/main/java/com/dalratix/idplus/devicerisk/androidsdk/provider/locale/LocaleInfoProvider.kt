/*
 * Reads the device's default locale, time zone, enabled keyboard subtypes and preferred-language
 * list into one LocaleInfoModel when captureData runs, and hands that model to the
 * LocaleInfoCallbackGeneric in the same call. getPretty only reads the model and flattens it into
 * string keys, so it reports nothing useful until a capture has filled the fields. Fields left
 * null are skipped by getPretty, which is how empty locale parts stay out of the result. No
 * permission is involved, so userConsentProvided answers Granted with no checks.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.locale

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.model.LocaleInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LocaleInfoProvider(name: String) : Provider(name) {
    /**
     * Shared between captureData, which writes it, and getPretty and getLanguage, which read it.
     * It is reused across captures, so any field a capture does not reach keeps its earlier value.
     */
    private val localeInfoModel = LocaleInfoModel()
    enum class LocaleInfoEnum {
        AvailableIdentifiers, LanguageCode, RegionCode, ScriptCode, Calendar, VariantCode, TimeZone, TimeZoneOffset, Keyboards, UserPreferredLanguages
    }

    override fun captureData(context: FragmentActivity?, callbackGeneric: Interfaces.CallbackGeneric) {
        // The cast throws ClassCastException for any other callback type, and it runs before the
        // try block.
        callback = callbackGeneric as Interfaces.LocaleInfoCallbackGeneric
        try {
            val locale = Locale.getDefault()
            // The calendar is built in GMT only to read its calendarType below; its time fields
            // are never used.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
            Locale.setDefault(locale)
            // Starts empty on every capture, and getPretty writes its key only when the list has
            // entries.
            this.localeInfoModel.availableIdentifiers = ArrayList()
            this.localeInfoModel.languageCode = locale.language.lowercase()
            // Empty region, script and variant become null so getPretty leaves those keys out.
            this.localeInfoModel.regionCode = if (locale.country == "") null else locale.country.lowercase()
            this.localeInfoModel.scriptCode = if (locale.script == "") null else locale.script
            // Below API 26 the calendar field is not touched here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.localeInfoModel.calendar = calendar.calendarType
            this.localeInfoModel.variantCode = if (locale.displayVariant == "") null else locale.displayVariant.lowercase()
            this.localeInfoModel.timeZone = TimeZone.getDefault().id
            // getOffset returns milliseconds east of UTC, and negating it gives minutes west. For
            // UTC+2 the offset is 7200000, so -7200000 / 1000 / 60 = -120 and "-120" is stored.
            this.localeInfoModel.timeZoneOffSet =
                (-TimeZone.getDefault().getOffset(Date().time) / 1000 / 60).toString()
            // Both helpers accept a null context and return a fallback string instead of throwing.
            this.localeInfoModel.keyboards = getKeyboards(context)
            this.localeInfoModel.userPreferredLanguages = getLanguagePref(context)
        } catch (e: NullPointerException) {
            // Only NullPointerException is caught. The callback below still receives the model
            // with whatever fields were set before the throw.
            e.printStackTrace()
        }
        (callback as Interfaces.LocaleInfoCallbackGeneric?)?.onLocaleInfo(localeInfoModel)
        // Clearing the callback and cancelling the inherited timer, if one exists, end this
        // capture after a single delivery.
        callback = null
        countDownTimer?.cancel()
    }

    /**
     * Joins one "displayLanguage@hw=locale" entry per enabled subtype whose mode is "keyboard",
     * separated by commas. For subtype locale "fr" on an English default locale the entry reads
     * French@hw=fr. A null context or input-method list gives "".
     */
    private fun getKeyboards(context: FragmentActivity?): String {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val inputMethodProperties = imm?.enabledInputMethodList

        var keyboards = ""
        if (inputMethodProperties != null) {
            for (property in inputMethodProperties) {
                // Passing true also lists subtypes that the system selects implicitly for each
                // enabled input method.
                for (subtype in imm!!.getEnabledInputMethodSubtypeList(property, true)) {
                    val mode = subtype.mode
                    if (mode == "keyboard") {
                        val localestr = subtype.locale
                        val loc = Locale(localestr)
                        if (keyboards.isNotEmpty()) {
                            keyboards += ","
                        }
                        keyboards += "${loc.displayLanguage}@hw=${localestr}"
                    }

                }
            }

        }

        return keyboards
    }

    /**
     * From API 24 this uses the configuration's LocaleList; older releases get a fixed marker
     * string. A null activity makes the safe-call chain null, and Kotlin's toString on null yields
     * "null".
     */
    private fun getLanguagePref(activity: Activity?): String {
        val languages: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            languages = activity?.resources?.configuration?.locales.toString()
        } else languages = "not supported by api"
        // Strips the list's square brackets and lowercases everything, so the result is a plain
        // comma-separated string.
        return languages.replace("[", "").replace("]", "").lowercase()
    }

    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        Log.i("LocaleInfoProvider", "Calling - getPretty")
        try {
            // A null list makes !! throw. The catch then logs it, and none of the keys after this
            // line are written.
            if (this.localeInfoModel.availableIdentifiers?.size!! > 0) resultJson[getKey(LocaleInfoEnum.AvailableIdentifiers)] = this.localeInfoModel.availableIdentifiers.toString()
            // The language key is always written and combines language with region or variant via
            // getLanguage.
            resultJson[getKey(LocaleInfoEnum.LanguageCode)] = getLanguage()
            this.localeInfoModel.regionCode?.let {
                resultJson[getKey(LocaleInfoEnum.RegionCode)] = it
            }
            this.localeInfoModel.scriptCode?.let {
                resultJson[getKey(LocaleInfoEnum.ScriptCode)] = it
            }
            this.localeInfoModel.calendar?.let {
                resultJson[getKey(LocaleInfoEnum.Calendar)] = it
            }
            this.localeInfoModel.variantCode?.let {
                resultJson[getKey(LocaleInfoEnum.VariantCode)] = it
            }
            this.localeInfoModel.timeZone?.let {
                resultJson[getKey(LocaleInfoEnum.TimeZone)] = it
            }
            this.localeInfoModel.timeZoneOffSet?.let {
                resultJson[getKey(LocaleInfoEnum.TimeZoneOffset)] = it
            }
            this.localeInfoModel.keyboards?.let {
                resultJson[getKey(LocaleInfoEnum.Keyboards)] = it
            }
            this.localeInfoModel.userPreferredLanguages?.let {
                resultJson[getKey(LocaleInfoEnum.UserPreferredLanguages)] = it
            }
        } catch (e: Exception) {
            Log.e("LocaleInfoProvider", "Ex in getPretty: ${e.localizedMessage}")
        }
        return resultJson
    }

    /**
     * This fixed mapping gives the output keys; changing a string changes the key that getPretty
     * emits.
     */
    fun getKey(value: LocaleInfoEnum): String {
        return when (value) {
            LocaleInfoEnum.AvailableIdentifiers -> "locale_availableIdentifiers"
            LocaleInfoEnum.LanguageCode -> "language"
            LocaleInfoEnum.RegionCode -> "locale_regionCode"
            LocaleInfoEnum.ScriptCode -> "locale_scriptCode"
            LocaleInfoEnum.Calendar -> "locale_calendar"
            LocaleInfoEnum.VariantCode -> "locale_variantCode"
            LocaleInfoEnum.TimeZone -> "timezone"
            LocaleInfoEnum.TimeZoneOffset -> "timezoneOffset"
            LocaleInfoEnum.Keyboards -> "locale_keyboards"
            LocaleInfoEnum.UserPreferredLanguages -> "locale_userPreferredLanguages"
        }
    }

    /**
     * Region takes priority over variant. Language "en" with region "us" gives "en-us". With no
     * region and variant "posix" it gives "en-posix", and with neither it gives "en".
     */
    private fun getLanguage(): String {
        return if (this.localeInfoModel.regionCode == null) {
            if (this.localeInfoModel.variantCode == null) {
                this.localeInfoModel.languageCode.toString().lowercase()
            } else {
                "${this.localeInfoModel.languageCode}-${this.localeInfoModel.variantCode?.lowercase()}"
            }
        } else {
            "${this.localeInfoModel.languageCode}-${this.localeInfoModel.regionCode?.lowercase()}"
        }
    }

    override fun requestPermissions() {}

    /**
     * Reading locale and keyboard settings needs no runtime permission here, so the answer does
     * not depend on the context.
     */
    override fun userConsentProvided(context: FragmentActivity?): Provider.DeviceRiskUserConsentStatus {
        return Provider.DeviceRiskUserConsentStatus.Granted
    }
}
