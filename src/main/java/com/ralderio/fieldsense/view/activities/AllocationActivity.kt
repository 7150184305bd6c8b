/*
 * Drives a map screen that shows, for the device's live position inside a selected field, the
 * allocation amount read from a plotted allocation bitmap. onCreate only sets up the toolbar, view
 * model, map fragment and fonts; nothing reacts to data until the map fragment calls mapReady,
 * which starts the GPS path drawer and attaches the LiveData observers. Tapping a field stores it
 * in the view model, the field observer offers that field's allocation tables,
 * selectAllocationTable fetches the chosen table's VRM by id, and drawAllocation checks and plots
 * the result. Each location update moves the camera when following is on and recolors the bottom
 * bar, app bar and system bars with the pixel color under the position, showing the matching
 * amount. The view model holds the shared state (selected field, overlay, mapper, task, toggle
 * flags), and reset clears it to return to field selection.
 */
package com.ralderio.fieldsense.view.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.LayoutInflaterCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.vrm.GpsPathDrawer
import com.ralderio.fieldsense.logic.vrm.NdviPlotter
import com.ralderio.fieldsense.model.allocation.AllocationTable
import com.ralderio.fieldsense.model.allocation.AllocationTask
import com.ralderio.fieldsense.model.enums.AllocationUnit
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.stores.AllocationStore
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.PolygonUtils
import com.ralderio.fieldsense.view.fragments.ClusterMapFragment
import com.ralderio.fieldsense.view.fragments.ClusterMapFragmentCallbacks
import com.ralderio.fieldsense.view.fragments.vrm.AllocationMenuFragment
import com.ralderio.fieldsense.view.utils.FsAnimationUtils
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.AllocationViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.context.IconicsLayoutInflater2
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

import kotlinx.android.synthetic.main.activity_allocation.*

import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

class AllocationActivity : BaseActivity(), View.OnClickListener, ClusterMapFragmentCallbacks {

    /**
     * Built in onCreate through a custom factory; every observer and click handler reads and
     * writes screen state through it.
     */
    internal lateinit var viewModel: AllocationViewModel
    /**
     * Assigned in onCreate only when the map fragment has this type; its map property is
     * null-checked at each use because the map arrives later through mapReady.
     */
    internal lateinit var clusterMapFragment: ClusterMapFragment
    /**
     * Created lazily on the first toggleMenu call, then only shown or hidden, never re-added.
     */
    private var menuFragment: AllocationMenuFragment? = null
    /**
     * The overflow action, captured in onCreateOptionsMenu; setMenuEnabled has no effect before
     * the menu has been created.
     */
    private var menuItem: MenuItem? = null
    /**
     * Created in mapReady and stopped and cleared in both kill and onDestroy; since it is set to
     * null after stopping, stop runs once even when kill is followed by onDestroy.
     */
    internal var pathDrawer: GpsPathDrawer? = null
    private var errorToast: Toast? = null
    /**
     * Holds the last error toast so the next error message can cancel it before showing its own.
     */
    private var toast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate and setContentView so the Iconics inflater is in place
        // before any layout is inflated; the AppCompat delegate is passed in so AppCompat view
        // inflation still applies.
        layoutInflater.apply { LayoutInflaterCompat.setFactory2(this, IconicsLayoutInflater2(delegate)) }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allocation)
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)
        // A custom factory is needed because AllocationViewModel takes the activity as an
        // argument; ViewModelProviders calls create only when no AllocationViewModel is stored for
        // this activity yet.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AllocationViewModel(this@AllocationActivity) as T
            }
        }).get(AllocationViewModel::class.java)

        val supportFragment = supportFragmentManager.findFragmentById(R.id.fragment_map)
        if (supportFragment is ClusterMapFragment) {
            clusterMapFragment = supportFragment
            // Registers this activity for the map callbacks further down, which is how mapReady
            // and onFieldClicked reach it.
            clusterMapFragment.clusterMapFragmentCallbacks = this
        }

        allocation_zoom_in.setImageDrawable(
                IconicsDrawable(this, GoogleMaterial.Icon.gmd_zoom_in)
                        .size(IconicsSize.dp(12))
                        .color(IconicsColor.colorRes(R.color.md_white_1000))
        )
        allocation_zoom_out.setImageDrawable(
                IconicsDrawable(this, GoogleMaterial.Icon.gmd_zoom_out)
                        .size(IconicsSize.dp(12))
                        .color(IconicsColor.colorRes(R.color.md_white_1000))
        )
        allocation_information_textview.typeface = semiBoldFont
        allocation_amount_view.typeface = boldFont
        allocation_unit_label.typeface = semiBoldFont
    }

    override fun onResume() {
        super.onResume()
        FieldSenseApplication.instance.onActivityResumed(this)
    }

    override fun onPause() {
        FieldSenseApplication.instance.onActivityPaused(this)
        errorToast?.cancel()
        super.onPause()
    }

    /**
     * The shared menu_main resource is trimmed here: only the right-hand overflow action stays
     * visible, and it starts disabled until setMenuEnabled(true) is called.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu))
            it.setDisplayShowTitleEnabled(false)
            title_textview.typeface = semiBoldFont
            title_textview.text = getString(R.string.menu__variable_rate_maps)
        }

        menu?.findItem(R.id.undo)?.isVisible = false
        menuItem = menu?.findItem(R.id.right_menu_action)
        menuItem?.isVisible = true
        setMenuEnabled(false)
        menu?.findItem(R.id.image_layer_item)?.isVisible = false
        menu?.findItem(R.id.confirm)?.isVisible = false

        return true
    }

    /**
     * Enabled shows the plain icon; disabled loads a fresh icon and tints it gray with SRC_ATOP.
     */
    internal fun setMenuEnabled(enabled: Boolean) {
        if (enabled) {
            menuItem?.icon = getDrawable(R.drawable.ic_more_vert)
        } else {
            val icon = getDrawable(R.drawable.ic_more_vert)
            // mutate gives this drawable its own state so the gray filter does not spread to other
            // drawables loaded from the same resource, such as the one used by the enabled branch.
            icon?.mutate()
            icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(this, R.color.gray),
                    BlendModeCompat.SRC_ATOP)
            menuItem?.icon = icon
        }
        menuItem?.isEnabled = enabled
    }

    /**
     * Only the overflow action is handled here; the home/up arrow goes through
     * onSupportNavigateUp, and every other item falls back to the base implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = if (item == null) {
        false
    } else when (item.itemId) {
        R.id.right_menu_action -> {
            toggleMenu()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        kill()
        return true
    }

    /**
     * apply returns the fragment itself, so the run block only executes while menuFragment is
     * still null: the first call adds a new fragment, and later calls hide it if visible or show
     * it otherwise, all in one animated transaction.
     */
    private fun toggleMenu() {
        with(supportFragmentManager.beginTransaction()) {
            setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right)
            (menuFragment?.apply { if (isVisible) hide(this) else show(this) })
                    ?: run {
                        AllocationMenuFragment.newInstance(viewModel).let { fragment ->
                            menuFragment = fragment
                            add(R.id.menu_fragment_container, fragment, AllocationMenuFragment.TAG)
                        }
                    }
            commit()
        }
    }

    /**
     * Shrinks the loading overlay from full size to zero over 400 ms and keeps it at zero, so the
     * map underneath becomes usable.
     */
    private fun hideLoadingScreen() {
        activity_allocation_loading_screen.apply {
            FsAnimationUtils.scaleView(
                    v = this,
                    duration = 400,
                    startScale = 1F,
                    endScale = 0F,
                    maintainFinalState = true
            )
        }
    }

    /**
     * Back goes through kill so the path drawer stops before the activity finishes.
     */
    override fun onBackPressed() {
        kill()
    }

    /**
     * Called only from mapReady, so each observer can assume the path drawer exists and the map
     * fragment has a map.
     */
    private fun observe() {
        viewModel.apply {
            // While north-up is on, rotate gestures are disabled and the camera snaps to the view
            // model's bearing, keeping the current target and zoom; turning it off only re-enables
            // rotation.
            northAlwaysUp().observe(this@AllocationActivity, Observer { enable ->
                useCompass()

                clusterMapFragment.map?.apply {
                    uiSettings?.isRotateGesturesEnabled = !enable
                    if (enable) {
                        moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition.Builder()
                                                .target(cameraPosition.target)
                                                .bearing(getBearing())
                                                .zoom(cameraPosition.zoom)
                                                .build()
                                )
                        )
                    }
                }
            })
            trackPath().observe(this@AllocationActivity, Observer { enable -> pathDrawer?.toggleTracking(enable) })
            // Following the position disables scroll and zoom gestures, because
            // setMapGesturesEnabled receives the negated flag.
            followPosition().observe(this@AllocationActivity, Observer { enable ->
                followPosition(enable)
                useCompass()
            })
            getSelectedField().observe(this@AllocationActivity, Observer { field ->
                // Falls through to the reset block when no bounds could be applied to the path drawer
                field?.let {
                    AllocationStore.getInstance().allocationTables
                            .filter { table -> table.fieldId == field.fieldId }
                            .let { tables ->
                                if (tables.isNotEmpty()) {
                                    showSelectAllocationDialog(tables)
                                    field.bounds?.let { bounds -> pathDrawer?.setBounds(PolygonUtils.getLatLngBoundsFromBounds(bounds)) }
                                } else {
                                    showNoAllocationDialog()
                                }
                            }
                } ?: run {
                    setMapGesturesEnabled(true)
                    setMenuEnabled(false)
                    resetMenuOptions()
                }
            })

            // Each new position recenters the camera (only when following) and refreshes the color
            // and amount for that point.
            getMyLocation()?.observe(this@AllocationActivity, Observer { position ->
                position?.apply {
                    updateCamera(this)
                    updateColorAndAllocation(latLng = this)
                }
            })

            // The previous toast is cancelled first, so a burst of errors shows only the newest
            // message instead of queueing them.
            getToastErrorMessage()?.observe(this@AllocationActivity, Observer {
                it?.let {
                    toast?.cancel()
                    toast = Toast.makeText(this@AllocationActivity, it, Toast.LENGTH_LONG)
                    toast?.show()
                }
            })

            // Any overlay change, including a change to null, recomputes the bottom bar from the
            // view model's current state.
            getAllocationOverlay().observe(this@AllocationActivity, Observer { overlay -> toggleBottomView() })
        }
    }

    /**
     * Zooms around the current camera target, so the center stays put; the new level comes from
     * viewModel.zoom given the direction and the current zoom.
     */
    private fun zoom(zoomIn: Boolean) {
        clusterMapFragment.map?.apply {
            val cameraPosition = cameraPosition
            val position = cameraPosition.target
            moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            position,
                            viewModel.zoom(zoomIn, cameraPosition.zoom)
                    )
            )
        }
    }

    private fun followPosition(follow: Boolean) {
        setMapGesturesEnabled(!follow)
    }

    /**
     * Scroll and zoom follow the argument, but rotation always follows the north-up flag; for
     * example, enabled=true with north-up on gives scroll and zoom on and rotation off, and
     * rotation is left unchanged when that flag has no value yet.
     */
    private fun setMapGesturesEnabled(enabled: Boolean) {
        clusterMapFragment.map?.apply {
            uiSettings?.apply {
                isScrollGesturesEnabled = enabled
                isZoomGesturesEnabled = enabled
                viewModel.northAlwaysUp().value?.let { enable ->
                    isRotateGesturesEnabled = !enable
                }
            }
        }
    }

    private fun resetMenuOptions() {
        viewModel.resetOptions()
    }

    private fun selectField(field: Field) {
        viewModel.setSelectedField(field)
    }

    /**
     * A null table, or no selected field, does nothing; otherwise a new AllocationTask carrying
     * the table is passed with the callback object into getVRMById for that table's id.
     */
    internal fun selectAllocationTable(item: AllocationTable?) {
        item?.let { table ->
            val task = AllocationTask()
            task.table = table
            if (viewModel.getSelectedField().value != null) {
                AllocationStore.getInstance().getVRMById(
                        table.id,
                        AllocationActivitySelectAllocationTableInlinedLetLambda1(
                                task,
                                this@AllocationActivity,
                                table
                        )
                )
            }
        }
    }

    /**
     * Both the NDVI data and the VRM object are required; the task is stored in the view model
     * before plotting, and the plotted result is handed to the UI thread. If fromNdvi returns
     * null, nothing is drawn and no error dialog appears.
     */
    internal fun drawAllocation(allocationTask: AllocationTask) {
        if (allocationTask.ndvi != null && allocationTask.vrmObject != null) {
            viewModel.allocationTask = allocationTask
            NdviPlotter.getInstance(this).fromNdvi(allocationTask)?.apply {
                runOnUiThread(AllocationActivityDrawAllocationInlinedLetLambda1(this, this@AllocationActivity))
            }
        } else {
            onAllocationTableError()
        }
    }

    /**
     * Does nothing unless a field is selected and the position lies inside the field's bounds;
     * then the information text is hidden and the dashboard shown.
     */
    private fun updateColorAndAllocation(latLng: LatLng) {
        viewModel.getSelectedField().value?.let { field ->
            if (PolygonUtils.fieldToBounds(field).contains(latLng)) {
                allocation_information_textview.visibility = View.GONE
                allocation_dashboard.visibility = View.VISIBLE

                viewModel.mapper?.let { mapper ->
                    var amount = 0F
                    // The position is converted to a bitmap point; the pixel is sampled only when
                    // the mapper reports the point in bounds, and a zero pixel (fully transparent)
                    // keeps the primary color and an amount of 0.
                    val point = mapper.w2S(latLng)
                    var colorInt = ContextCompat.getColor(this, R.color.vrm_primary)
                    if (mapper.isInBounds(point)) {
                        viewModel.getAllocationBitmap().value?.let { bitmap ->
                            if (bitmap.getPixel(point.x, point.y) != 0) {
                                colorInt = bitmap.getPixel(point.x, point.y)
                                // The sampled color is converted back into an allocation amount,
                                // so the shown number always matches the color painted on the
                                // bars.
                                amount = NdviPlotter.getInstance(this).colorToAllocation(colorInt)!!
                            }
                        }
                    }

                    allocation_bottom.setBackgroundColor(colorInt)
                    loading_appbar.setBackgroundColor(colorInt)
                    window.navigationBarColor = colorInt
                    window.statusBarColor = colorInt

                    // Two fixed decimals, for example 3.456 becomes "3.46" and 0 becomes "0.00".
                    val f = DecimalFormat("#0.00")
                    allocation_amount_view.text = "${f.format(amount)}"
                }
            }
        }
    }

    /**
     * Shows the dashboard path only when an overlay, an allocation task and a current location all
     * exist; if any of them is missing, stopPathDrawer stays true and the screen falls back to the
     * select-field state.
     */
    private fun toggleBottomView() {
        var stopPathDrawer = true
        viewModel.getAllocationOverlay().value?.let {
            stopPathDrawer = false
            viewModel.allocationTask?.apply {
                // This move-to-field text stays visible while the position is outside the field,
                // because only updateColorAndAllocation hides it.
                allocation_information_textview.text = getString(R.string.variable_rate_maps__move_to_field)
                vrmObject?.apply {
                    // allocationUnit must exactly match an AllocationUnit constant name, since
                    // Enum.valueOf throws otherwise; the name is lowercased with the default
                    // locale for the label.
                    allocation_unit_label.text = String.format(
                            getString(R.string.variable_rate_maps__allocation_unit),
                            AllocationUnit.valueOf(allocationUnit).name.toLowerCase(Locale.getDefault())
                    )
                }

                viewModel.getMyLocation()?.value?.apply {
                    updateColorAndAllocation(this)
                } ?: run { stopPathDrawer = true }
            } ?: run { stopPathDrawer = true }
        } ?: run { stopPathDrawer = true }

        // The fallback clears the drawn path and restores the default colors; unlike
        // updateColorAndAllocation, the status bar gets the darker variant here.
        if (stopPathDrawer) {
            pathDrawer?.resetPath()
            ContextCompat.getColor(this, R.color.vrm_primary).let { colorInt ->
                allocation_bottom.setBackgroundColor(colorInt)
                loading_appbar.setBackgroundColor(colorInt)
                window.navigationBarColor = colorInt
                window.statusBarColor = ContextCompat.getColor(this, R.color.vrm_primary_dark)
                allocation_information_textview.text = getString(R.string.variable_rate_maps__select_field)
                allocation_information_textview.visibility = View.VISIBLE
                allocation_dashboard.visibility = View.GONE
            }
        }
    }

    /**
     * Moves only when a field is selected and following is on; the target is the passed position,
     * else the tracked location, else the current camera target, while the zoom is kept and the
     * view model's bearing is applied.
     */
    private fun updateCamera(latLng: LatLng?) {
        clusterMapFragment.map?.apply {
            viewModel.getSelectedField().value?.let {
                viewModel.followPosition().value?.let { follow ->
                    if (follow) {
                        val targetLocation = viewModel.getMyLocation()?.value
                        val target = targetLocation ?: cameraPosition.target
                        moveCamera(
                            CameraUpdateFactory.newCameraPosition(
                                CameraPosition.Builder()
                                    .target(latLng ?: target)
                                    .bearing(viewModel.getBearing())
                                    .zoom(cameraPosition.zoom)
                                    .build()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The overlay is cleared before toggleBottomView runs, so the bottom view falls back to the
     * select-field state; clearing the selected field also triggers the field observer's null
     * branch.
     */
    private fun reset() {
        viewModel.apply {
            mapper = null
            setSelectedField(null)
            setShouldDisplayClustersAndFields(true)
            setAllocationOverlay(null)
            toggleBottomView()
            closeMenu()
        }
    }

    /**
     * Only toggles when the menu is visible, so this can never open it.
     */
    private fun closeMenu() {
        if (menuFragment?.isVisible == true) {
            toggleMenu()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            /**** Zoom ****/
            R.id.allocation_zoom_in -> zoom(true)
            R.id.allocation_zoom_out -> zoom(false)
            /**** Menu ****/
            R.id.allocation_select_allocation_wrapper -> viewModel.getSelectedField().value?.apply { viewModel.setSelectedField(this) }
            R.id.allocation_follow_location_wrapper -> viewModel.toggleFollowPosition()
            R.id.allocation_draw_path_wrapper -> viewModel.toggleTrackPath()
            R.id.allocation_enable_compass_wrapper -> viewModel.toggleNorthAlwaysUp()
            /**** Bottom Sheet ****/
            R.id.allocation_close_wrapper -> showChooseAnotherFieldDialog()
        }
    }

    /**
     * Stops the path drawer before finishing so GPS tracking and drawing end with the screen.
     */
    private fun kill() {
        pathDrawer?.stop()
        pathDrawer = null
        finish()
    }

    override fun onDestroy() {
        pathDrawer?.stop()
        pathDrawer = null
        super.onDestroy()
    }

    /********************************/
    /******* Map Callbacks **********/
    /********************************/
    override fun onFieldClicked(field: Field) {
        selectField(field)
    }

    /**
     * The order matters: the path drawer must exist before observe attaches the observers that use
     * it, and gestures and the loading screen are released only once observers are in place.
     */
    override fun mapReady(map: GoogleMap) {
        pathDrawer = GpsPathDrawer(viewModel.locationTracker, map)
        pathDrawer?.start()
        observe()
        setMapGesturesEnabled(true)
        hideLoadingScreen()
    }

    /********************************/
    /********** DIALOGS *************/
    /********************************/
    private fun showSelectAllocationDialog(tables: List<AllocationTable>?) {
        tables?.sortedWith(AllocationActivityShowSelectAllocationDialogTblClosure1x1)?.let { sortedTables ->
            val dialog = AtomicReference<MaterialDialog?>(null)
            val onClick: (AllocationTable) -> Unit =
                    AllocationActivityShowSelectAllocationDialogInlinedLetLambda1(dialog, this, tables)

            // Not cancelable, so the dialog can only be closed through its back button or the
            // adapter's listener.
            dialog.set(DialogHelper.showCustomAdapterDialog(
                    activity = this,
                    title = getString(R.string.variable_rate_maps_menu__select_allocation),
                    customAdapter = AllocationAdapter(
                            context = this,
                            items = sortedTables,
                            listener = onClick
                    ),
                    positiveButton = CustomDialogButtonItem(
                            title = getString(R.string.general__back),
                            colorRes = ContextCompat.getColor(this@AllocationActivity, R.color.md_black_1000)
                    ),
                    isCancelable = false
            ))
            // The dismiss listener receives the same reference that the click listener holds.
            dialog.get()?.apply { setOnDismissListener(AllocationActivityShowSelectAllocationDialogClosure1x1(dialog)) }
        }
    }

    private fun showNoAllocationDialog() {
        DialogHelper.showCustomDialog(
                activity = this,
                title = getString(R.string.variable_rate_maps__error_no_allocations_found_title),
                message = getString(R.string.variable_rate_maps__error_no_allocations_found_message),
                positiveButton = CustomDialogButtonItem(
                        title = getString(R.string.general__ok),
                        colorRes = ContextCompat.getColor(this, R.color.primary)
                )
        )
    }

    /**
     * Uses the same message as showNoAllocationDialog but without a title; this is the path
     * drawAllocation takes when the task lacks NDVI data or a VRM object.
     */
    private fun onAllocationTableError() {
        DialogHelper.showCustomDialog(
                activity = this,
                message = getString(R.string.variable_rate_maps__error_no_allocations_found_message),
                positiveButton = CustomDialogButtonItem(
                        title = getString(R.string.general__ok),
                        colorRes = ContextCompat.getColor(this, R.color.primary)
                )
        )
    }

    private fun showChooseAnotherFieldDialog() {
        DialogHelper.showCustomDialog(
                activity = this,
                title = getString(R.string.variable_rate_maps__select_another_field),
                message = getString(R.string.variable_rate_maps__want_to_select_another_field),
                positiveButton = CustomDialogButtonItem(
                        title = getString(R.string.general__yes),
                        colorRes = ContextCompat.getColor(this, R.color.primary),
                        callback = {
                            reset()
                        }
                ),
                negativeButton = CustomDialogButtonItem(
                        title = getString(R.string.general__cancel),
                        colorRes = ContextCompat.getColor(this, R.color.md_black_1000)
                )
        )
    }
}
