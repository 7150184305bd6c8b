/*
 * Turns the server's flat farm settings into weather station settings kept in local preferences,
 * and builds flat keys to send station changes back. readAndSaveWeatherSettings keeps the global
 * entries whose keys start with "weather" and strips that prefix. It groups "device.<id>.<field>"
 * entries into alias and location settings and "device.<id>.analysis.<type>.start" entries into
 * analysis settings, then saves both lists through Preferences.kanisa(). The getters search those
 * saved lists, so they find nothing until a save has happened. The update methods nest one dotted
 * key under "global", pass it to KanisaClient and return its Completable; they never write
 * preferences themselves.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.settings.WeatherDeviceAnalysisSetting
import com.ralderio.fieldsense.model.settings.WeatherDeviceSetting
import com.ralderio.fieldsense.repository.service.FarmSettingsTO
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Completable
import org.joda.time.DateTime

class SettingsParser {
  private val WEATHER_PREFIX: String = "weather"
  private val DEVICE_PREFIX: String = "device"
  private val SETTING_DELIMITER: String = "."
  private val WEATHER_DEVICE_SETTING_LOCATION_DELIMITER: String = ","

  private val WEATHER_DEVICE_SETTING_ALIAS: String = "alias"
  private val WEATHER_DEVICE_SETTING_LOCATION: String = "location"

  /**
   * Read weather settings and save them in preferences
   */
  fun readAndSaveWeatherSettings(farmSettings: FarmSettingsTO?) {
    // A null argument saves nothing and leaves earlier preferences untouched.
    if (farmSettings != null) {
      val deviceSettingAliasMap: MutableMap<String, MutableMap<String, String>> = mutableMapOf()
      val deviceAnalysisSettingList: MutableList<WeatherDeviceAnalysisSetting> = mutableListOf()

      getFarmSettingFor(WEATHER_PREFIX, farmSettings).forEach {
        val settingKey = it.first
        val settingValue = it.second as String
        if (settingKey.startsWith(DEVICE_PREFIX)) {
          // We have a device based setting
          val deviceIdPrefix = "$DEVICE_PREFIX$SETTING_DELIMITER"
          // For example, "device.42.alias" becomes "42.alias" and splits into ["42", "alias"],
          // which has size 2. The split is on a literal dot, so a device id that contains a dot
          // changes the segment count.
          val deviceSettingsBaseKey = settingKey.substringAfter(deviceIdPrefix)
          val deviceSettingsKeys = deviceSettingsBaseKey.split(SETTING_DELIMITER)

          // Keys that split into any other number of segments are ignored.
          when (deviceSettingsKeys.size) {
            2 -> {
              val deviceId = deviceSettingsKeys[0]
              val type = deviceSettingsKeys[1]

              val existingSettingsForDevice = deviceSettingAliasMap[deviceId]
              if (existingSettingsForDevice != null) {
                existingSettingsForDevice[type] = settingValue
              } else {
                deviceSettingAliasMap[deviceId] = mutableMapOf(type to settingValue)
              }
            }
            // For example, "42.analysis.<type>.start" gives deviceId "42" and type from index 2.
            // The contains check matches "analysis" anywhere in the key, and segments 1 and 3 are
            // not compared.
            4 -> {
              if (deviceSettingsBaseKey.contains("analysis")) {
                val deviceId = deviceSettingsKeys[0]
                val analysisTypeText = deviceSettingsKeys[2]

                // If the same device and type appear again, the later value overwrites startDate
                // instead of adding a second entry.
                val existingWeatherDeviceAnalysisSetting = deviceAnalysisSettingList.firstOrNull {
                  it.deviceId == deviceId && it.type == analysisTypeText
                }
                if (existingWeatherDeviceAnalysisSetting != null) {
                  existingWeatherDeviceAnalysisSetting.startDate = settingValue
                } else {
                  deviceAnalysisSettingList.add(
                      WeatherDeviceAnalysisSetting(deviceId, analysisTypeText, settingValue))
                }
              }
            }
          }
        }
      }

      val deviceSettingList: MutableList<WeatherDeviceSetting> = mutableListOf()
      // A device with only an alias or only a location gets null for the missing field.
      deviceSettingAliasMap.forEach {
        deviceSettingList.add(
            WeatherDeviceSetting(
                it.key,
                it.value[WEATHER_DEVICE_SETTING_ALIAS],
                it.value[WEATHER_DEVICE_SETTING_LOCATION]))
      }

      Preferences.kanisa().saveDeviceSettings(deviceSettingList)
      Preferences.kanisa().saveDeviceAnalysisSettings(deviceAnalysisSettingList)
    }
  }

  /**
   * Get (key, value) list of settings where the key shares the given prefix
   *
   * i.e: if given 'weather' prefix; this will return a list where all keys start with 'weather'
   */
  private fun getFarmSettingFor(prefix: String, farmSettings: FarmSettingsTO): List<Pair<String, String>> {
    // For example, "weather.device.42.alias" maps to "device.42.alias". Keys without the prefix
    // map to null and are filtered out. A null global gives an empty list. A key that starts with
    // "weather" but has no following dot is kept whole, because substringAfter returns the
    // original string when the delimiter is absent.
    return farmSettings.global?.map {
      if (it.key.startsWith(prefix)) {
        val prefixToBeRemoved = "$prefix$SETTING_DELIMITER"
        return@map it.key.substringAfter(prefixToBeRemoved) to it.value.toString()
      }
      null
    }?.filterNotNull() ?: listOf()
  }

  /**
   * Alias can be null, in which case the device id is returned as the name
   */
  fun getWeatherStationAlias(deviceId: String): String {
    return getWeatherStationAliasIfAvailable(deviceId) ?: deviceId
  }

  fun getWeatherStationAliasIfAvailable(deviceId: String): String? {
    val weatherDeviceSetting = Preferences.kanisa().getDeviceSettings().find { setting ->
      setting.deviceId == deviceId
    }
    if (weatherDeviceSetting != null && weatherDeviceSetting.alias != null &&
        weatherDeviceSetting.alias.isNotEmpty()) {
      // Every ".0" in the alias is removed, so "12.0" becomes "12".
      return weatherDeviceSetting.alias.replace(".0", "")
    }
    return null
  }

  fun getWeatherStationAnalysisStartDate(deviceId: String, threat: Threat): DateTime? {
    val analysisSetting = Preferences.kanisa().getDeviceAnalysisSettings().find { setting ->
      setting.deviceId == deviceId && setting.type == threat.name
    }
    if (analysisSetting != null) {
      // The first matching setting wins. DateTime.parse throws if the stored text is not a
      // parsable date.
      return DateTime.parse(analysisSetting.startDate)
    }
    return null
  }

  fun updateWeatherStationAlias(alias: String?, deviceId: String): Completable {
    return if (alias != null) {
      if (alias.isNotEmpty()) {
        // For device "42", the key is "weather.device.42.alias". This is the same key that
        // readAndSaveWeatherSettings later groups under alias.
        val stationAliasSetting =
            hashMapOf("$WEATHER_PREFIX$SETTING_DELIMITER$DEVICE_PREFIX$SETTING_DELIMITER$deviceId" +
                "$SETTING_DELIMITER$WEATHER_DEVICE_SETTING_ALIAS" to alias)
        val aliasUpdate = hashMapOf("global" to stationAliasSetting)

        KanisaClient().updateWeatherStationSettings(aliasUpdate)
      } else {
        Completable.error(IllegalStateException("Name is empty"))
      }
    } else {
      Completable.error(IllegalStateException("Name is null"))
    }
  }

  fun getWeatherStationLocation(deviceId: String): LatLng? {
    val weatherDeviceSetting = Preferences.kanisa().getDeviceSettings().find { setting ->
      setting.deviceId == deviceId
    }
    if (weatherDeviceSetting != null) {
      val location = weatherDeviceSetting.location
      if (location != null) {
        val latLngList = location.split(WEATHER_DEVICE_SETTING_LOCATION_DELIMITER)
        if (latLngList.size == 2) {
          // For example, "51.5,-0.12" gives LatLng(51.5, -0.12). A non-numeric part throws
          // NumberFormatException, and any segment count other than 2 returns null.
          return LatLng(latLngList[0].toDouble(), latLngList[1].toDouble())
        }
      }
    }
    return null
  }

  fun updateWeatherStationLocation(location: LatLng?, deviceId: String): Completable {
    return if (location != null) {
      // The value is written as "lat,lng", which is the format getWeatherStationLocation splits on
      // the comma.
      val locationSetting = hashMapOf("$WEATHER_PREFIX$SETTING_DELIMITER$DEVICE_PREFIX$SETTING_DELIMITER$deviceId" +
          "$SETTING_DELIMITER$WEATHER_DEVICE_SETTING_LOCATION" to "${location.latitude}," +
          "${location.longitude}")
      val locationUpdate = hashMapOf("global" to locationSetting)

      KanisaClient().updateWeatherStationSettings(locationUpdate)
    } else {
      Completable.error(IllegalStateException("Location is null"))
    }
  }

  fun updateWeatherStationAnalysisStartDate(deviceId: String, type: Threat, date: DateTime):
      Completable {
    // The key is "weather.device.<id>.analysis.<name>.start". After the prefix is stripped this
    // gives four segments, with the threat name at index 2, where the reader looks for the type.
    val locationSetting =
        hashMapOf("$WEATHER_PREFIX$SETTING_DELIMITER$DEVICE_PREFIX$SETTING_DELIMITER$deviceId" +
            "${SETTING_DELIMITER}analysis${SETTING_DELIMITER}${type.name}" +
            "${SETTING_DELIMITER}start" to date.toString())
    val locationUpdate = hashMapOf("global" to locationSetting)

    return KanisaClient().updateWeatherStationSettings(locationUpdate)
  }
}
