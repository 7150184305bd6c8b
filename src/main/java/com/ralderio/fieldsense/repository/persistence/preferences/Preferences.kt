/*
 * Gives access to four preference stores, each built from FieldSenseApplication.instance's
 * application context. Every accessor call creates a new wrapper object. clear() empties the
 * images, weather, auth and kanisa stores in that order.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import com.ralderio.fieldsense.FieldSenseApplication

class Preferences {


    companion object {
        fun images(): ImagesPreferences {
            return ImagesPreferences(FieldSenseApplication.instance.applicationContext)
        }

        fun weather(): WeatherPreferences {
            return WeatherPreferences(FieldSenseApplication.instance.applicationContext)
        }

        fun auth(): AuthPreferences {
            return AuthPreferences(FieldSenseApplication.instance.applicationContext)
        }

        fun kanisa(): KanisaPreferences {
            return KanisaPreferences(FieldSenseApplication.instance.applicationContext)
        }


        fun clear(){
            images().clear()
            weather().clear()
            auth().clear()
            kanisa().clear()
        }
    }


}
