/*
 * Lets the user pick fields on a hybrid map, give them a crop type and sowing date, and save. The
 * view model holds the selection, state and dates; the activity observes its LiveData and redraws
 * each affected field as a GeoJSON polygon plus a text label on one shared layer, tracking both in
 * maps keyed by field id. Nothing is drawn until onMapReady has created the layer, renderer and
 * display-level helper, and only then are the observers attached. Saving runs the view model's
 * save on an IO thread and, on success, clears the selection and redraws every field.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.enums.DisplayLevel
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.FieldTextRenderer
import com.ralderio.fieldsense.utils.MapDisplayLevelUtils
import com.ralderio.fieldsense.utils.PolygonUtils
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.adapters.CropTypeAdapter
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.defaultLatLng
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.EditCropsState
import com.ralderio.fieldsense.viewmodel.EditCropsViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPolygon
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_edit_crops.*
import kotlinx.coroutines.async
import org.joda.time.DateTime
import org.json.JSONObject
import timber.log.Timber
import java.util.Calendar
import java.util.Timer

class EditCropsActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    lateinit var viewModel: EditCropsViewModel
    lateinit var map: GoogleMap
    internal lateinit var fieldTextRenderer: FieldTextRenderer
    internal lateinit var mapDisplayLevelUtil: MapDisplayLevelUtils
    /**
     * Label features on the map, keyed "point:<fieldId>", so a field's old label can be found and
     * removed before it is drawn again.
     */
    internal val points: MutableMap<String, GeoJsonFeature> = mutableMapOf()
    /**
     * Polygon features keyed "polygon:<fieldId>", so fieldId 42 becomes "polygon:42"; drawField
     * removes before adding, which keeps one polygon per field.
     */
    private val features: MutableMap<String, GeoJsonFeature> = mutableMapOf()
    /**
     * Shared GeoJSON layer, null until onMapReady; the draw methods return early while it is null.
     */
    private var layer: GeoJsonLayer? = null
    private var loader: MaterialDialog? = null
    private var messageTimer: Timer? = null
    /**
     * Last spinner position known to match the view model, used to ignore selection callbacks that
     * only echo a programmatic setSelection.
     */
    private var spinnerPosition = 0
    private val disposables = CompositeDisposable()

    /**
     * Re-renders every field's label when the map's display level changes; it is registered with
     * observeForever, so onDestroy has to remove it.
     */
    private val displayLevelObserver = Observer<DisplayLevel> {
        viewModel.fields.forEach { field -> refreshFieldText(field) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_crops)

        // Without a camera position from the caller, the map starts at the default point at zoom 5
        // with no tilt or bearing.
        val cameraPosition = intent.getParcelableExtra<CameraPosition>("CAMERA_POSITION_INTENT")
                ?: CameraPosition(defaultLatLng, 5f, 0f, 0f)
        // The factory receives the camera position and this activity; after a configuration change
        // the stored view model is reused instead of being built again.
        viewModel = ViewModelProviders.of(this, EditCropsActivityOnCreateInlinedLetLambda1(cameraPosition, this))
                .get(EditCropsViewModel::class.java)

        setupToolbar()
        // setupUI reads the sowing text and spinner position from the view model, so it has to run
        // after the view model exists.
        setupUI()

        MapsInitializer.initialize(this)
        edit_crops_map_view.onCreate(savedInstanceState)
        // The map loads asynchronously, and all drawing waits for onMapReady.
        edit_crops_map_view.getMapAsync { onMapReady(it) }
    }

    override fun onResume() {
        super.onResume()
        // The MapView receives each lifecycle event it needs to load and release its resources.
        edit_crops_map_view.onResume()
    }

    override fun onPause() {
        edit_crops_map_view.onPause()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        edit_crops_map_view.onStart()
    }

    override fun onStop() {
        edit_crops_map_view.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        edit_crops_map_view.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        edit_crops_map_view.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Cancelling the timer keeps its pending task from running after the activity is gone.
        messageTimer?.cancel()
        loader?.dismiss()
        disposables.clear()
        // If the map never became ready, the helper was never created and there is no observer to
        // remove.
        if (::mapDisplayLevelUtil.isInitialized) {
            mapDisplayLevelUtil.displayLevel.removeObserver(displayLevelObserver)
        }
        edit_crops_map_view.onDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(ContextCompat.getDrawable(this@EditCropsActivity, R.drawable.ic_close_black))
            setDisplayShowTitleEnabled(false)
        }
        title_textview.typeface = semiBoldFont
        title_textview.text = getString(R.string.fields_map__edit_crops)
    }

    private fun setupUI() {
        message_content_textview.typeface = regularFont
        crops_title_textview.typeface = regularFont
        crops_title_textview.text = getString(R.string.edit_crops__crop_title)
        sowing_title_textview.typeface = regularFont
        sowing_title_textview.text = getString(R.string.edit_crops__sowing_title)
        sowing_textview.typeface = regularFont
        sowing_textview.text = viewModel.getDateAsString()

        crops_spinner.adapter = CropTypeAdapter(this, viewModel.items)
        spinnerPosition = viewModel.getSelectedPosition()
        crops_spinner.setSelection(spinnerPosition, false)
        crops_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Ignores echoes of programmatic setSelection calls, and ignores picks while the
                // user is still selecting fields.
                if (position == spinnerPosition || viewModel.getState().value == EditCropsState.SELECT_FIELDS) return
                spinnerPosition = position
                viewModel.setSelectedCropType(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        sowing_layout.setOnClickListener {
            // No sowing date can be chosen while the crop type is NONE.
            if (viewModel.getSelectedCropType().value == CropType.NONE) return@setOnClickListener
            val calendar = viewModel.getSowingCalendar()
            // Calendar months are zero-based, matching the month the picker expects.
            val dpd = DatePickerDialog.newInstance(this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            // The picker limits choices to the view model's allowed sowing range.
            dpd.minDate = viewModel.getMinSowingCalendar()
            dpd.maxDate = viewModel.getMaxSowingCalendar()
            dpd.show(supportFragmentManager, "Datepickerdialog")
        }

        cancel_button.typeface = boldFont
        cancel_button.text = getString(R.string.general__cancel)
        cancel_button.setOnClickListener { clearSelection() }

        save_button.typeface = boldFont
        save_button.text = getString(R.string.general__save)
        save_button.setOnClickListener { save() }
    }

    private fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        with(googleMap) {
            mapType = GoogleMap.MAP_TYPE_HYBRID
            moveCamera(CameraUpdateFactory.newCameraPosition(viewModel.defaultCameraPosition))
            isTrafficEnabled = false
            isBuildingsEnabled = false
            isIndoorEnabled = false
            uiSettings.isMapToolbarEnabled = false
            uiSettings.isMyLocationButtonEnabled = true
            // Rotation and tilt are switched off, keeping the map flat and north up.
            uiSettings.isRotateGesturesEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            setOnMyLocationButtonClickListener(EditCropsActivityOnMapReadyClosure(this@EditCropsActivity))
        }

        // Without location permission the my-location layer stays off and the permission is
        // requested instead.
        if (Permissions.canUseGps(this)) {
            googleMap.isMyLocationEnabled = true
        } else {
            Permissions.requestGPSPermissions(this)
        }

        // The layer starts empty, and the draw methods add features to it one at a time.
        val geoJsonLayer = GeoJsonLayer(googleMap, JSONObject())
        layer = geoJsonLayer
        geoJsonLayer.addLayerToMap()
        // Taps on any polygon or label go to the view model, which changes the LiveData observed
        // in observe.
        geoJsonLayer.setOnFeatureClickListener { feature -> viewModel.featureClicked(feature) }

        // These have to exist before any drawing, since refreshFieldText returns early while the
        // renderer is uninitialised.
        mapDisplayLevelUtil = MapDisplayLevelUtils(this, googleMap)
        mapDisplayLevelUtil.displayLevel.observeForever(displayLevelObserver)

        fieldTextRenderer = FieldTextRenderer(this)

        // Draws every field once; observe runs last, so its callbacks always find the layer and
        // map in place.
        viewModel.fields.forEach { field -> drawField(field) }
        observe()
    }

    private fun observe() {
        viewModel.getState().observe(this, Observer { state ->
            updateViewsByState(state)
            // A state change can alter how the selected fields are styled, so each of them is
            // redrawn.
            viewModel.getSelectedFields().forEach { field -> drawField(field) }
        })

        // Redraws the one field the view model reports; a null value is ignored.
        viewModel.getSelectedField().observe(this, Observer { field ->
            field?.let { drawField(it) }
        })

        // Keeps the spinner, the sowing row and the selected fields' labels in step with the crop
        // type. spinnerPosition is stored before setSelection, so the spinner listener sees an
        // equal position and returns early; the sowing row is disabled for CropType.NONE.
        viewModel.getSelectedCropType().observe(this, Observer { cropType ->
            spinnerPosition = viewModel.getSelectedPosition()
            crops_spinner.setSelection(spinnerPosition, false)
            sowing_layout.isEnabled = cropType != CropType.NONE
            viewModel.getSelectedFields().forEach { field -> refreshFieldText(field) }
        })

        // A new sowing date updates the shown text and the selected fields' labels.
        viewModel.getSowingDate().observe(this, Observer {
            sowing_textview.text = viewModel.getDateAsString()
            viewModel.getSelectedFields().forEach { field -> refreshFieldText(field) }
        })
    }

    /**
     * SELECT_FIELDS hides the edit panel and shows a prompt; SELECT_CROP shows the panel with save
     * disabled; SELECT_MORE shows it with save enabled.
     */
    private fun updateViewsByState(state: EditCropsState) {
        when (state) {
            EditCropsState.SELECT_FIELDS -> {
                edit_crops_layout.visibility = View.GONE
                showMessage(getString(R.string.edit_crops__select_fields_message))
            }
            EditCropsState.SELECT_CROP -> {
                edit_crops_layout.visibility = View.VISIBLE
                save_button.isEnabled = false
            }
            EditCropsState.SELECT_MORE -> {
                edit_crops_layout.visibility = View.VISIBLE
                save_button.isEnabled = true
            }
        }
    }

    private fun showMessage(message: String) {
        message_content_textview.text = message
        message_card_view.visibility = View.VISIBLE
        // Cancelling the previous timer leaves only the newest message's task scheduled, 4000 ms
        // after it is shown.
        messageTimer?.cancel()
        messageTimer = Timer().apply { schedule(EditCropsActivityShowMessageInlinedTimerTaskClosure(this@EditCropsActivity), MESSAGE_DURATION_MS) }
    }

    private fun clearSelection() {
        // The list is copied before setCleanState, so the fields that were selected can still be
        // redrawn in their unselected style afterwards.
        val selected = viewModel.getSelectedFields().toList()
        viewModel.setCleanState()
        selected.forEach { field -> drawField(field) }
    }

    private fun save() {
        loader = DialogHelper.showLoader(this, getString(R.string.general__loading_data))
        // Saving runs on an IO thread and both callbacks run on the main thread, since they touch
        // views; the subscription is kept in disposables so onDestroy can drop it.
        disposables.add(
                viewModel.save()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            loader?.dismiss()
                            // Result code 1001 with an empty intent goes back to the caller when
                            // the activity finishes.
                            setResult(1001, Intent())
                            viewModel.setCleanState()
                            // Every field is redrawn, so the ones that were selected lose their
                            // highlight and show their new crop colour.
                            viewModel.fields.forEach { field -> drawField(field) }
                            // Posting to the card view delays the message until the main thread
                            // has finished its current work.
                            message_card_view.post { showMessage(getString(R.string.edit_crops__saved_message)) }
                        }, { error ->
                            Timber.e(error)
                            loader?.dismiss()
                            DialogHelper.showUnknownErrorDialog(this,
                                    CustomDialogButtonItem(getString(R.string.general__ok), ContextCompat.getColor(this, R.color.colorPrimary)))
                        })
        )
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The picker's month is zero-based and Joda's is one-based, so picking March gives
        // monthOfYear 2 and DateTime month 3, at midnight.
        viewModel.setSelectedSowingDate(DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0))
    }

    /**
     * Removes both features first, so repeated calls leave one label and one polygon per field
     * instead of stacking copies.
     */
    private fun drawField(field: Field) {
        removeField(field)
        refreshFieldText(field)
        drawFieldPolygon(field)
    }

    private fun removeField(field: Field) {
        removeFieldText(field)
        val key = "polygon:${field.fieldId}"
        // Only a tracked polygon is removed from the layer; a field with no polygon on record is
        // left alone.
        features.remove(key)?.let { layer?.removeFeature(it) }
    }

    private fun removeFieldText(field: Field) {
        points.remove("point:${field.fieldId}")?.let { layer?.removeFeature(it) }
    }

    /**
     * Drops the field's label. Only if the layer and renderer exist and the field lies in the
     * visible map area does it start lifecycle-bound async work with the field and layer, so a
     * field outside the view has no label until it is redrawn.
     */
    private fun refreshFieldText(field: Field) {
        val geoJsonLayer = layer ?: return
        if (!::fieldTextRenderer.isInitialized) return
        removeFieldText(field)
        if (!PolygonUtils.isFieldInRegion(field, map.projection.visibleRegion.latLngBounds)) return

        lifecycleScope.async(block = EditCropsActivityRefreshFieldTextClosure(this, field, geoJsonLayer))
    }

    private fun drawFieldPolygon(field: Field) {
        val geoJsonLayer = layer ?: return
        val key = "polygon:${field.fieldId}"
        // Selected fields get a green fill at alpha 160 of 255 with a white outline; others use
        // their crop colour at alpha 100 with a yellow outline, all at width 4.
        val selected = viewModel.isSelected(field)
        val colorRes = if (selected) R.color.md_green_500 else field.croptype.colorRes

        // The field's polygon has to be non-null here; its points form the single outer ring of
        // the GeoJSON polygon.
        val feature = GeoJsonFeature(GeoJsonPolygon(listOf(field.polygon!!.getLatLngs())), key, null, null)
        feature.polygonStyle = GeoJsonPolygonStyle().apply {
            fillColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(this@EditCropsActivity, colorRes), if (selected) SELECTED_ALPHA else FILL_ALPHA)
            strokeColor = ContextCompat.getColor(this@EditCropsActivity, if (selected) R.color.md_white_1000 else R.color.md_yellow_400)
            strokeWidth = 4f
        }
        // Recording the feature lets removeField find and delete it on the next redraw.
        features[key] = feature
        geoJsonLayer.addFeature(feature)
    }

    companion object {
        /**
         * Message display time in milliseconds, and fill alphas on the 0 to 255 scale.
         */
        private const val MESSAGE_DURATION_MS = 4000L
        private const val FILL_ALPHA = 100
        private const val SELECTED_ALPHA = 160
    }
}
