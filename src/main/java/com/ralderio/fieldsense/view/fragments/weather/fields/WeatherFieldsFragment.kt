package com.ralderio.fieldsense.view.fragments.weather.fields

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.enums.DisplayLevel
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.utils.FieldTextRenderer
import com.ralderio.fieldsense.utils.MapDisplayLevelUtils
import com.ralderio.fieldsense.utils.PolygonUtils
import com.ralderio.fieldsense.view.activities.weather.CustomBarViewInterface
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.defaultLatLng
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.views.CustomBarView
import com.ralderio.fieldsense.view.views.FieldMapLegend
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPolygon
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_fields.view.*
import kotlinx.coroutines.async
import org.joda.time.DateTime
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [WeatherFieldsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class WeatherFieldsFragment : Fragment(), CustomBarViewInterface {
    //reference to the view model
    lateinit var viewModel: WeatherFieldsViewModel

    //reference to the google map
    var gMap : GoogleMap? = null

    //the map's boundaries
    private var bounds : LatLngBounds? = null

    //legend for the fields map
    private var fieldMapLegend : FieldMapLegend? = null

    //utility for rendering the field text labels on the map
    internal lateinit var fieldTextRenderer: FieldTextRenderer

    //GeoJSON layer holding the field features
    private var layer : GeoJsonLayer? = null

    //dialog to help indicate that the field data is loading
    private var loadingDialog: MaterialDialog? = null

    //rx handling disposables list
    private val disposables = CompositeDisposable()

    //define how detailed should the details display be depending on the zoom
    internal var mapDisplayLevelUtil : MapDisplayLevelUtils? = null

    //store the geojson point features
    internal var points : MutableMap<String, GeoJsonFeature> = mutableMapOf()

    //store the geojson polygon features
    private var features : MutableMap<String, GeoJsonFeature> = mutableMapOf()

    //-----------------------------------------------------------------------
    //observer to update the view when the weather layer to be displayed changes
    //-----------------------------------------------------------------------
    private val layerObserver = Observer<WeatherFieldsViewModel.FieldWeatherLayer> { _ ->
        viewModel.getFields().value?.forEach { field ->
            drawField(field)
        }
    }

    //-----------------------------------------------------------------------
    //observer to check if there is any unsynced data to load
    //-----------------------------------------------------------------------
    private val shouldSyncObserver = Observer<DateTime?> { value ->
        //is a refresh of the weather data required?
        if (value == null || value.isBefore(DateTime.now().minusHours(1))) {
            //request data sync immediately
            viewModel.syncData()
        }
    }

    //-----------------------------------------------------------------------
    //fields observer
    //-----------------------------------------------------------------------
    private val fieldsObserver: Observer<List<Field>> = WeatherFieldsFragmentFieldsObserverClosure(this)

    //-----------------------------------------------------------------------
    //farm state observer
    //-----------------------------------------------------------------------
    private val farmStateObserver = Observer<WeatherFieldsViewModel.FarmState> { farmState ->
        (activity as? WeatherActivity)?.let {
            //has the loading status of the field data changed?
            if (viewModel.isLoading()) {
                //request showing the loading status to the user
                loadingDialog = DialogHelper.showLoader(it, getString(R.string.general__loading_data))
            } else {
                //remove any loading dialog
                loadingDialog?.dismiss()
            }

            if (farmState.loadingState == WeatherFieldsViewModel.LoadingState.READY) {
                //field data is ready for display - request the fields be drawn
                viewModel.getFields().value?.forEach { farmField ->
                    drawField(farmField)
                }
            }
        }
    }

    //-----------------------------------------------------------------------
    //display level observer to draw the fields as required
    //-----------------------------------------------------------------------
    private val displayLevelObserver = Observer<DisplayLevel> {
        viewModel.getFields().value?.forEach { field ->
            refreshFieldText(field)
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_fields, container, false)

        if (viewModel.mapInitialized && activity != null) {
            //the map will not be automatically initialized if it has already been initialized, so
            //set it up here manually
            rootView.fields_map_view.also { mapView ->
                mapView.onCreate(savedInstanceState)
                mapView.getMapAsync(WeatherFieldsFragmentSamIComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0(::onMapReady))

                //get the legend container view for producing the map legend
                fieldMapLegend = FieldMapLegend(this, viewModel, rootView.fields_map_legend_layout)
            }
        }

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //load the view model
        viewModel = ViewModelProvider(this).get(WeatherFieldsViewModel::class.java)

        //setup the location services
        viewModel.initFusedLocationClient(activity)
    }

    override fun onResume() {
        super.onResume()

        //log this event in the analytics
        AnalyticsService.instance.logScreenEvent(this::class.java.simpleName, this::class.java.simpleName)

        //has the map already been inflated?
        if (isAdded){
            //load the map
            if (viewModel.mapInitialized) {
                requireView().fields_map_view.onResume()
            }
        }

        //update the  bottom bar
        (activity as? WeatherActivity)?.also { weatherActivity ->
            weatherActivity.updateBottomBar()

            //should sync the data
            if (viewModel.farmState.value?.loadingState == WeatherFieldsViewModel.LoadingState.PAUSED) {
                viewModel.setShouldSync(true)
            }
        }
    }

    override fun onPause() {
        if (isAdded){
            if (viewModel.mapInitialized) {
                requireView().fields_map_view?.onPause()
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        //remove the observers
        viewModel.getFields().removeObserver(fieldsObserver)

        viewModel.farmState.removeObserver(farmStateObserver)

        viewModel.shouldSyncData().removeObserver(shouldSyncObserver)

        mapDisplayLevelUtil?.displayLevel?.removeObserver(displayLevelObserver)

        viewModel.getCurrentLayer().removeObserver(layerObserver)

        disposables.clear()

        super.onDestroy()
    }

    override fun onDestroyView() {
        if (viewModel.mapInitialized) {
            view?.fields_map_view?.onDestroy()
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        if (viewModel.mapInitialized) {
            requireView().fields_map_view?.onStart()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (viewModel.mapInitialized) {
            view?.fields_map_view?.onLowMemory()
        }
    }

    override fun onStop() {
        super.onStop()
        if (viewModel.mapInitialized) {
            requireView().fields_map_view?.onStop()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (viewModel.mapInitialized) {
            view?.fields_map_view?.onSaveInstanceState(outState)
        }
    }

    /**
     * from the CustomBarViewInterface interface
     */
    override fun updateBottomBar(customBarView: CustomBarView) {
        activity?.also { context ->
            customBarView.reset(context)
            customBarView.showCenterButton(true, false)

            disposables.clear()
            disposables.add(
                Preferences.kanisa().getSeasonsObservable().subscribe(
                    WeatherFieldsFragmentUpdateBottomBarClosure(context, customBarView)
                )
            )
        }
    }

    /**
     * from the CustomBarViewInterface interface
     */
    override fun centerButtonClicked() {
        activity?.also { context ->
            @ColorInt val weatherPrimary = ContextCompat.getColor(context, R.color.weather_primary)

            //allow the user select the layer to apply to the fields
            @ColorInt val mapsPrimaryLightColor = ContextCompat.getColor(context, R.color.md_grey_500)
            //retrieve the layer list for the layer selection dialog
            val layers = WeatherFieldsViewModel.FieldWeatherLayer.values().toList()
            val currentLayer = viewModel.getCurrentLayer().value ?: WeatherFieldsViewModel.FieldWeatherLayer.HIGHEST_PRIORITY
            //define the adapter
            val adapter = WeatherFieldsLayerAdapter(context, layers, currentLayer)

            AnalyticsService.instance.logEvent("WFLayerSelector")
            //show the dialog to the user
            DialogHelper.showCustomAdapterDialog(context,
                context.getString(R.string.fields_map__select_analysis),
                customAdapter = adapter,
                positiveButton = CustomDialogButtonItem(
                    context.getString(R.string.general__apply),
                    weatherPrimary
                ) {

                    //apply the user's selected layer
                    viewModel.setCurrentLayer(adapter.choice)
                },
                negativeButton = CustomDialogButtonItem(
                    context.getString(R.string.general__cancel),
                    mapsPrimaryLightColor
                ))

        }
    }

    /**
     * the map view has to be manually initialized; this is done when the fragment is visible on the screen.
     * The fragment manually sets the map view (rather than XML) when it is visible.
     */
    fun setAndInitializeMapView() {
        //do not attempt any interactions with the map view before the view model is initialized
        if (::viewModel.isInitialized) {
            if (!viewModel.mapInitialized) {
                activity?.let {
                    //setup the MapView (it needs to be manually setup.)
                    requireView().fields_map_view?.also { mapView ->
                        mapView.onCreate(null)
                        mapView.getMapAsync(WeatherFieldsFragmentSamIComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0(::onMapReady))

                        //get the legend container view for producing the map legend
                        fieldMapLegend = FieldMapLegend(this, viewModel, requireView().fields_map_legend_layout)
                    }
                }
            }
            viewModel.mapInitialized = true
        }
    }


    /**
     * actions to perform once the map is ready
     */
    private fun onMapReady(map: GoogleMap) {
        activity?.let { context ->

            //style the map
            with(map) {
                mapType = GoogleMap.MAP_TYPE_HYBRID

                //move the camera to its starting position
                moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 5F))

                //pad the map's edges
                setPadding(DisplayUtils.dpToPx(context, 50f), 0, 0, DisplayUtils.dpToPx(context, 50f))
                isTrafficEnabled = false
                isBuildingsEnabled = false
                isIndoorEnabled = false
                uiSettings.isMapToolbarEnabled = false
                uiSettings.isMyLocationButtonEnabled = true
                uiSettings.isRotateGesturesEnabled = false
                uiSettings.isTiltGesturesEnabled = false

                setOnMyLocationButtonClickListener(
                    WeatherFieldsFragmentOnMapReadyInlinedLetLambda1(context, this@WeatherFieldsFragment, map)
                )

                //enable the map's my location option
                if (Permissions.canUseGps(context)) {
                    isMyLocationEnabled = true
                } else {
                    //request the location permissions
                    Permissions.requestGPSPermissions(context)
                }
            }

            gMap = map

            MapsInitializer.initialize(context)

            requireView().fields_map_view.onResume()

            //create an empty GeoJsonLayer for the field features
            layer = GeoJsonLayer(map, JSONObject())
            layer!!.addLayerToMap()

            layer!!.setOnFeatureClickListener(WeatherFieldsFragmentOnMapReadyInlinedLetLambda2(context, this@WeatherFieldsFragment, map))

            //define the map utility
            mapDisplayLevelUtil = MapDisplayLevelUtils(context, map)
            mapDisplayLevelUtil!!.displayLevel.observeForever(displayLevelObserver)

            //define the field text renderer
            fieldTextRenderer = FieldTextRenderer(context)

            //fit the camera to the view port surrounding the fields
            fitMapToFields()

            //setup the observers
            setupObservers()

        }
    }

    /**
     * define the observer to detect when the field data is put into the data source
     * the observer is used to manage how the field will be integrated into the map view
     */
    private fun setupObservers() {
        //observe the data field for changes in the fields
        viewModel.getFields().observeForever(fieldsObserver)

        //observe the selected farm
        viewModel.farmState.observeForever(farmStateObserver)

        //observe the should sync for whether a refresh of the field data is required
        viewModel.shouldSyncData().observeForever(shouldSyncObserver)

        viewModel.getCurrentLayer().observeForever(layerObserver)
    }

    fun updateField(field: Field) {
        //ensure that the field data is refreshed before all the displays are refreshed
        viewModel.updateField(field)
        mapDisplayLevelUtil?.refresh()
        drawField(field)
    }

    /**
     * remove a field from the Geo json layer
     */
    private fun removeField(field: Field) {
        removeFieldPolygon(field)
        removeFieldText(field)
    }

    /**
     * fit the screen into the region of the map containing the farmer's fields
     */
    private fun fitMapToFields() {
        //check if the fields are available
        val fields = viewModel.getFields().value ?: return

        //is there any map to target the fields in
        gMap?.let { googleMap ->

            if (viewModel.zoomToBounds) { //should the fields be zoomed to?
                activity?.let { context ->
                    if (fields.isNotEmpty()) {
                        if (fields.size == 1) {
                            //there is only one field - simply load it into the view
                            val field = fields.first()
                            googleMap.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(field.polygon!!.centroid(), 13F)
                            )
                            //prevent further zooming once this is done
                            viewModel.zoomToBounds = false
                            return
                        }

                        //compute the bounds surrounding all the fields
                        val builder = LatLngBounds.builder()
                        fields.forEach { farmField ->
                            farmField.polygon!!.getLatLngs().forEach { builder.include(it) }
                        }
                        bounds = builder.build()

                        //are the bounds available?
                        bounds?.let { fieldBounds ->
                            googleMap.moveCamera(
                                CameraUpdateFactory.newLatLngBounds(fieldBounds, 150)
                            )
                            //prevent further zooming once this is done
                            viewModel.zoomToBounds = false
                            return
                        }
                    }

                    //there are no fields or bounds to zoom to. Zoom to users last known location
                    viewModel.getLastKnownLocation(
                        context,
                        WeatherFieldsFragmentFitMapToFieldsClosure2(googleMap)
                    )
                    //prevent further moving of the map once this is done
                    viewModel.zoomToBounds = false
                }
            }

        }
    }

    /**
     * show a view in the with a message that is visible to the user. It can also contain a button at
     * the bottom that triggers some actions
     */
    fun showMessageView(title: String? = null, content: String? = null, buttonText: String? = null,
                        clickListener : (() -> Unit)? = null) {

        //set the fonts of the title, the content and the button
        requireView().message_title_textview.typeface = boldFont
        requireView().message_content_textview.typeface = regularFont
        requireView().message_button.typeface = boldFont

        //define the text
        requireView().message_title_textview.text = title
        requireView().message_content_textview.text = content

        //is there any button?
        if (buttonText != null) {
            requireView().message_button.visibility = View.VISIBLE
            requireView().message_button.text = buttonText
            requireView().message_button.setOnClickListener {
                //run the click listener
                clickListener?.invoke()
            }
        } else {
            //there is no button
            requireView().message_button.visibility = View.GONE
        }

        //show the message view
        showMessageView(true)
    }

    /**
     * show or hide the message card view
     */
    fun showMessageView(show: Boolean) {
        if (show) {
            //show the message card view
            requireView().message_card_view.visibility = View.VISIBLE
        } else {
            //hide the message card view
            requireView().message_card_view.visibility = View.GONE
        }
    }

    /**
     * remove a field text label from the Geo json layer
     */
    private fun removeFieldText(field: Field) {
        //get the key for the field text point and remove it if found in the set
        val key = "point:${field.fieldId}"
        val feature = points[key]
        if (feature != null) {
            points.remove(key)
            //remove the feature from the Geojson layer
            layer?.removeFeature(feature)
        }
    }

    /**
     * remove a field polygon from the Geo json layer
     */
    private fun removeFieldPolygon(field: Field) {
        //get the key for the field polygon and remove it if found in the set
        val key = "polygon:${field.fieldId}"
        val feature = features[key]
        if (feature != null) {
            features.remove(key)
            //remove the feature from the Geojson layer
            layer?.removeFeature(feature)
        }
    }

    /**
     * refresh a field's text label
     */
    private fun refreshFieldText(field: Field) {
        layer?.also { geoLayer ->
            gMap?.also { googleMap ->
                //remove previous instance of the field text
                removeFieldText(field)

                //get bounds of the current view and check if the field is in the current view
                val projection = googleMap.projection
                val visibleRegion = projection.visibleRegion
                if (!PolygonUtils.isFieldInRegion(field, visibleRegion.latLngBounds)){
                    return
                }

                //render the field text label in the background
                viewLifecycleOwner.lifecycleScope.async(
                    block = WeatherFieldsFragmentRefreshFieldTextClosure(this, field, geoLayer)
                )
            }
        }
    }

    /**
     * redraw a field's polygon and text
     */
    private fun drawField(field: Field){
        //remove the field polygon and text if shown
        removeField(field)

        //draw the field text point if in the visible region
        refreshFieldText(field)

        //draw the field polygon
        drawFieldPolygon(field)
     }

    /**
     * add a field polygon
     */
    private fun drawFieldPolygon(field: Field) {
        activity?.also { c ->

            layer?.also { geoLayer ->
                val key = "polygon:${field.fieldId}"

                @ColorInt val fillColor = c.getColor(viewModel.getFieldFillColorRes(field))
                @ColorInt val strokeColor = c.getColor(R.color.md_yellow_A400)
                val fieldLatLngs = field.polygon!!.getLatLngs()

                //add a polygon for the field
                val polygon = GeoJsonPolygon(listOf(fieldLatLngs))
                val feature = GeoJsonFeature(polygon, key, null, null)
                val style = GeoJsonPolygonStyle()
                style.fillColor = fillColor
                style.strokeColor = strokeColor
                style.strokeWidth = 4f
                feature.polygonStyle = style
                features[key] = feature
                geoLayer.addFeature(feature)
            }
        }
    }

    companion object {

        /**
         * creates a new instance of the WeatherFieldsFragment
         *
         * @return A new instance of fragment WeatherFieldsFragment.
         */
        fun newInstance() = WeatherFieldsFragment()
    }
}
