/*
 * Backs an account screen by exposing the stored farm list, the current farm id and the user's
 * name and role, and by switching farms. changeFarm asks the server to change farm, and on success
 * fetchData reloads features, farms, farm settings and user settings in turn before refreshing
 * user info and calling back. A loading LiveData tracks both steps.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Farm
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.utils.FarmUtils
import com.ralderio.fieldsense.view.activities.BaseActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AccountViewModel(val activity: BaseActivity) : ViewModel() {
    private var disposables: CompositeDisposable = CompositeDisposable()
    private val kanisa = KanisaClient()

    private val loading: MutableLiveData<Boolean> =
            MutableLiveData<Boolean>().default(false)

    /**
     * Read once at construction, unlike currentFarmId, which rereads preferences on every access.
     */
    val farms: List<Farm> = Preferences.kanisa().getFarms()
    val currentFarmId: Int
        get() = Preferences.auth().farmId
    private var fetching = false
    var localeResultCode: Int? = null

    fun getUserName(): String {
        return FarmUtils.getUserName(currentFarmId)
    }

    fun getUserRole(): String {
        // Finds the current farm in the stored list. An unknown role and a farm id missing from
        // the list both fall back to the plain user label.
        return farms.firstOrNull { it.farmId == currentFarmId }?.let {
            when (it.role) {
                "admin" -> activity.getString(R.string.account__admin)
                "owner" -> activity.getString(R.string.account__owner)
                else -> activity.getString(R.string.account__user)
            }
        } ?: activity.getString(R.string.account__user)
    }

    fun changeFarm(farmId: Int, completion: (Boolean)->Unit) {
        disposables.add(
                kanisa.changeFarm(farmId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { setLoading(true) }
                        .doOnTerminate { setLoading(false) }
                        .subscribe(
                                { fetchData(completion) },
                                {
                                    // When the farm change fails, the error is logged and the user
                                    // is logged out with the change-farm message, and completion
                                    // is never called.
                                    Timber.e(it)
                                    FieldSenseApplication.instance.doLogout(R.string.account__change_farm)
                                }
                        )
        )
    }

    fun isLoading(): LiveData<Boolean> {
        return loading
    }

    fun setLoading(newState: Boolean) {
        // postValue can be called from any thread, and observers get the value later on the main
        // thread.
        loading.postValue(newState)
    }

    private fun fetchData(completion: (Boolean)->Unit) {
        // Ignore requests while a refresh is already running
        if (fetching) {
            return
        }
        // fetching is reset in both outcomes below. Without that, every later call would return at
        // once and never call completion.
        fetching = true
        setLoading(true)
        disposables.add(
                kanisa.getFarmFeatures()
                        .andThen(Completable.defer { kanisa.getFarms() })
                        .andThen(Completable.defer { kanisa.getFarmSettings() })
                        .andThen(Completable.defer { kanisa.getUserSettings() })
                        .subscribe({
                            setLoading(false)
                            fetching = false
                            FieldSenseApplication.instance.setUserInfo()
                            completion.invoke(true)
                        }, {
                            setLoading(false)
                            fetching = false
                            completion.invoke(false)
                        })
        )
    }

}
