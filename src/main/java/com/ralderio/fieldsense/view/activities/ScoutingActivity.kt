/*
 * Hosts the scouting map screen, feeding a ScoutingViewModel's LiveData into a date bar with a
 * label and previous and next buttons. A MapFragment is attached on resume, and a
 * RightMenuFragment slides in and out of a side container. MapFragment callbacks switch the
 * toolbar between a default mode and a note-drawing mode. A popup built from the user's auth
 * features stores the chosen image layer in Preferences. The view model is created in onCreate
 * before the system calls onCreateOptionsMenu, which builds the popup, so openPopupMenu and
 * updateMapLayerMenuItemsCheckedState only work after the options menu exists.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.logic.commands.MoveToUserCommand
import com.ralderio.fieldsense.logic.managers.CameraManager
import com.ralderio.fieldsense.model.enums.FeatureType
import com.ralderio.fieldsense.model.enums.MapLayers
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.CustomTypeFaceSpan
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.dialogs.AddressSearchDialog
import com.ralderio.fieldsense.view.fragments.scouting.MapFragment
import com.ralderio.fieldsense.view.fragments.scouting.MapFragmentCallbacks
import com.ralderio.fieldsense.view.fragments.scouting.RightMenuFragment
import com.ralderio.fieldsense.view.utils.FsAnimationUtils
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.ScoutingViewModel
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import kotlinx.android.synthetic.main.activity_scouting.*

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Both fragments are created with newInstance(this), so this activity receives their callbacks
 * through the two implemented interfaces.
 */
class ScoutingActivity : BaseActivity(), MapFragmentCallbacks, RightMenuFragment.RightNavigationCallbacks {

    companion object {
        val TAG: String = ScoutingActivity::class.java.name
    }

    private lateinit var viewModel: ScoutingViewModel
    private lateinit var rightMenuFragment: RightMenuFragment
    /**
     * Null until the first onResume attaches the fragment, which is why every callback that
     * reaches the map goes through a safe call or let.
     */
    private var mapFragment: MapFragment? = null
    /**
     * commit() is applied asynchronously, so isVisible can still be false right after a show was
     * committed; this flag records the state requested by the last toggle.
     */
    private var rightMenuVisible = false
    /**
     * Kept so the action-bar mode setters can toggle item visibility; before onCreateOptionsMenu
     * it is null and those item changes are skipped.
     */
    private var menu: Menu? = null
    private lateinit var popupMenu: PopupMenu

    private val menuItems = mutableListOf<MenuItem>()

    private var menuButton: MenuItem? = null
    private var layersButton: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scouting)

        // Toolbar
        setSupportActionBar(findViewById(R.id.main_toolbar))

        // Right menu
        rightMenuFragment = RightMenuFragment.newInstance(this)

        // The lambda passed here shows the location error message as a long toast.
        Permissions.requestLocationServices(this, {
            Toast.makeText(this, getString(R.string.error__location_error_message), Toast.LENGTH_LONG).show()
        })

        // View model
        viewModel = ViewModelProviders.of(this).get(ScoutingViewModel::class.java)
        // rightMenuFragment must already be assigned above, because a loading value is forwarded
        // straight to its refresh-started or refresh-ended handlers.
        viewModel.isLoading().observe(this, Observer {
            if (it) {
                rightMenuFragment.refreshStarted()
            } else {
                rightMenuFragment.refreshEnded()
            }
        })

        // Checks run in order: an empty field list wins, then an empty image-bundle list, and only
        // then the date itself. A list whose value is still null gives a null size, not 0, so it
        // falls through to the date.
        viewModel.getCurrentDate().observe(this, Observer {
            if(viewModel.getFields().value?.size == 0){
                date_textview.text = getString(R.string.map__no_fields_found_title)
                return@Observer
            }

            if(viewModel.getImageBundles().value?.size == 0){
                date_textview.text = getString(R.string.map__no_images_found_title)
                return@Observer
            }

            // isBlank already covers the empty case, so blank input leaves the previous label
            // untouched; DateTime.parse throws on text it cannot parse.
            if(!it.isEmpty() && !it.isBlank()){
                val parsedDate = DateTime.parse(it)
                parsedDate?.let {
                    // mediumDate prints in the default locale's medium style, not in the
                    // year-month-day form the view model holds.
                    val formatter = DateTimeFormat.mediumDate()
                    date_textview.text = formatter.print(parsedDate)
                }
            }
        })

        // The next button is enabled and tinted primary when there is a later date, otherwise
        // disabled and tinted grey; the previous button below follows the same rule.
        viewModel.getHasNext().observe(this, Observer {
            date_next.isEnabled = it
            if(it){
                date_next.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary))
            }else{
                date_next.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_300))
            }
        })

        viewModel.getHasPrevious().observe(this, Observer {
            date_previous.isEnabled = it
            if(it){
                date_previous.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary))
            }else{
                date_previous.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_300))
            }
        })

        date_imageview?.setImageDrawable(IconicsDrawable(this, GoogleMaterial.Icon.gmd_today).size(IconicsSize.dp(20)))
        date_textview.typeface = semiBoldFont

        // Tapping anywhere on the date bar opens the same picker as the onPickDate callback.
        date_contrainer_layout.setOnClickListener {
            onPickDate()
        }

        // The buttons only ask the view model to step; the observers above then update the label
        // and the enabled state.
        date_next.setOnClickListener {
            viewModel.incrementDate()
        }

        date_previous.setOnClickListener {
            viewModel.decrementDate()
        }
    }

    /**
     * Runs on every resume, but showMapFragment only builds the fragment while the field is null.
     */
    override fun onResume() {
        super.onResume()
        showMapFragment()
    }

    /**
     * Back goes through onSupportNavigateUp so the map fragment gets the first chance to consume
     * it before the activity finishes.
     */
    override fun onBackPressed() {
        onSupportNavigateUp()
    }

    /**
     * References to the right-menu and layer items are stored before styling the toolbar.
     * createPopupMenu reads the view model, which onCreate has already set up by the time the menu
     * is created.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        this.menu = menu

        menuButton = menu?.findItem(R.id.right_menu_action)
        layersButton = menu?.findItem(R.id.image_layer_item)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            // This will change arrow at the left of theToolbar title (if Any)
            supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu))
            supportActionBar?.setDisplayShowTitleEnabled(false)
            title_textview.typeface = semiBoldFont
            title_textview.text = getString(R.string.menu__scouting)
        }

        createPopupMenu()
        setDefaultActionbar()

        return true
    }

    /**
     * Anchored to the toolbar and aligned to its end. A layer item is added only when its feature
     * is granted, and the NONE item is always added last.
     */
    private fun createPopupMenu(){
        // Fails fast with an IllegalStateException instead of anchoring the popup to a missing
        // view.
        if(main_toolbar == null){
            throw IllegalStateException("Main Toolbar not initialized")
        }

        // Create the popupmenu
        popupMenu = PopupMenu(this, main_toolbar!!)
        popupMenu!!.gravity = Gravity.END
        // setImageType's boolean result tells PopupMenu whether the click was handled.
        popupMenu!!.setOnMenuItemClickListener { setImageType(it.itemId) }

        // Create the popumenu items with checked/unchecked state

        // Get features
        val features = viewModel.getFeatures().value ?: emptyList()
        // LEGACY_SATELLITE grants all three layer types; otherwise each type needs its own
        // feature. For example, a user with only IMAGES_VITALITY gets a popup listing Vitality and
        // None.
        val hasLegacyFeature = Preferences.auth().hasFeature(FeatureType.LEGACY_SATELLITE)
        var hasVisibleFeature = false
        var hasVitalityFeature = false
        var hasVariationFeature = false

        if(hasLegacyFeature || Preferences.auth().hasFeature(FeatureType.IMAGES_VISIBLE)){
            hasVisibleFeature = true
        }

        if(hasLegacyFeature || Preferences.auth().hasFeature(FeatureType.IMAGES_VITALITY)){
            hasVitalityFeature = true
        }

        if(hasLegacyFeature || Preferences.auth().hasFeature(FeatureType.IMAGES_VARIATION)){
            hasVariationFeature = true
        }

        if(hasVisibleFeature){
            var visibleLayer = SpannableString(getString(MapLayers.TYPE.VISIBLE.titleRes))
            // The span gives the whole title the regular font in black, so the popup text matches
            // the app's typeface.
            visibleLayer.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, visibleLayer.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val item = popupMenu.menu.add(Menu.NONE, MapLayers.TYPE.VISIBLE.menuId, Menu.NONE, visibleLayer)
            menuItems.add(item)
        }

        if(hasVitalityFeature) {
            var visibleLayer = SpannableString(getString(MapLayers.TYPE.VITALITY.titleRes))
            visibleLayer.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, visibleLayer.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val item = popupMenu.menu.add(Menu.NONE, MapLayers.TYPE.VITALITY.menuId, Menu.NONE, visibleLayer)
            menuItems.add(item)
        }

        if(hasVariationFeature) {
            var visibleLayer = SpannableString(getString(MapLayers.TYPE.VARIATIONS.titleRes))
            visibleLayer.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, visibleLayer.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val item = popupMenu.menu.add(Menu.NONE, MapLayers.TYPE.VARIATIONS.menuId, Menu.NONE, visibleLayer)
            menuItems.add(item)
        }

        // Added whatever features are granted, so the popup always has at least one entry.
        var visibleLayer = SpannableString(getString(MapLayers.TYPE.NONE.titleRes))
        visibleLayer.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, visibleLayer.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val item = popupMenu.menu.add(Menu.NONE, MapLayers.TYPE.NONE.menuId, Menu.NONE, visibleLayer)
        menuItems.add(item)

        // Set check/uncheck
        popupMenu.menu.setGroupCheckable(Menu.NONE, true, true)

        updateMapLayerMenuItemsCheckedState()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //handle presses on the action bar items
        when (item.itemId) {
            R.id.right_menu_action -> {
                toggleMenu()
                return true
            }
            R.id.confirm -> {
                // Confirm and undo are forwarded to the fragment's note drawer and do nothing
                // while the fragment or its tool is null.
                mapFragment?.noteDrawerTool?.confirm()
                return true
            }
            R.id.undo -> {
                mapFragment?.noteDrawerTool?.undo()
                return true
            }
            R.id.image_layer_item -> {
                openPopupMenu()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * If the map fragment's onHomeClicked returns true, it has handled the press and the activity
     * stays open; otherwise the activity finishes.
     */
    override fun onSupportNavigateUp(): Boolean {

        mapFragment?.let {
            if(it.onHomeClicked()){
                return true
            }
        }

        finish()
        return true
    }

    private fun updateMapLayerMenuItemsCheckedState(){
        // When the stored type's item was never added because its feature is missing, findItem
        // returns null and no item gets checked.
        val currentImageType = Preferences.images().getImageType()
        popupMenu?.menu?.findItem(currentImageType.menuId)?.let {
            it.isChecked = true
        }
    }

    private fun openPopupMenu(){
        // Re-synced before each show so the check mark follows the stored preference rather than
        // whatever state the popup was last left in.
        updateMapLayerMenuItemsCheckedState()
        popupMenu.show()
    }

    private fun showMapFragment() {
        if (mapFragment == null) {
            val transaction = supportFragmentManager.beginTransaction()
            mapFragment = MapFragment.newInstance(this)
            // Replaced into the container under MapFragment.TAG; the null check above stops
            // repeated resumes from stacking new fragments.
            transaction.replace(R.id.activity_drawer_fragment_container, mapFragment!!, MapFragment.TAG)
            transaction.commit()
        }
    }

    /**
     * Default mode shows the menu icon plus the right-menu and layer items, and hides undo and
     * confirm.
     */
    private fun setDefaultActionbar(){
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_menu))
        supportActionBar?.title = ""
        menu?.findItem(R.id.undo)?.isVisible = false
        menu?.findItem(R.id.right_menu_action)?.isVisible = true
        menu?.findItem(R.id.image_layer_item)?.isVisible = true
        menu?.findItem(R.id.confirm)?.isVisible = false
    }

    /**
     * Drawing mode swaps the home icon for a white close icon. Undo and confirm appear only once
     * the drawer tool has points, and "== true" keeps them hidden while the tool is null.
     */
    private fun setNoteDrawingActionbar(){
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val back = ContextCompat.getDrawable(this, R.drawable.ic_close_black)
        back?.setTint(getColor(R.color.white))
        supportActionBar?.setHomeAsUpIndicator(back)
        supportActionBar?.title = ""
        menu?.findItem(R.id.undo)?.isVisible = (mapFragment?.noteDrawerTool?.hasPoints() == true)
        menu?.findItem(R.id.right_menu_action)?.isVisible = false
        menu?.findItem(R.id.image_layer_item)?.isVisible = false
        menu?.findItem(R.id.confirm)?.isVisible = (mapFragment?.noteDrawerTool?.hasPoints() == true)
    }

    /**
     * Walks MapLayers.TYPE.values() and stores the first type whose menuId equals the clicked id.
     * A null id or an id with no match returns false and leaves the preference unchanged.
     */
    private fun setImageType(menuItemId: Int?): Boolean{

        var type: MapLayers.TYPE? = null

        for (layerType in MapLayers.TYPE.values()) {

            val menuId = layerType.menuId

            if(menuItemId != null && menuId == menuItemId){
                type = layerType
                break
            }
        }

        type?.let {
            Preferences.images().setImageType(it)
            return true
        }

        return false
    }

    private fun hideLoadingScreen(){
        // Both overlays are scaled from 1 down to 0 in parallel, revealing the map beneath.
        FsAnimationUtils.scaleView(scouting_fullscreen_layout, 400, 1F, 0F, true)
        FsAnimationUtils.scaleView(main_progress_bar, 400, 1F, 0F, true)
    }

    override fun onMapLoaded() {
        hideLoadingScreen()
    }

    /**
     * The add button is shown only while the map reports that fields are displayed.
     */
    override fun isShowingFields(showing: Boolean) {
        if(showing){
            scouting_add_fab.show()
        }else{
            scouting_add_fab.hide()
        }
    }

    /**
     * The map fragment drives the toolbar mode, so entering or leaving note drawing swaps the
     * action-bar items.
     */
    override fun isDrawingNote(drawing: Boolean) {
        if(drawing){
            setNoteDrawingActionbar()
        }else{
            setDefaultActionbar()
        }
    }

    /**
     * When the map cannot draw, the camera moves to the user's location (if the map fragment
     * exists) before the loading cover is removed.
     */
    override fun onMapFailedToDraw() {
        onGoToMyLocation()
        hideLoadingScreen()
    }

    override fun onMapFailedToReload() {
    }

    /**
     * The isVisible check and the flag together stop a second tap from showing the menu again
     * while the first show is still pending. The fragment is added on first use and shown or
     * hidden afterwards, keeping its state.
     */
    override fun toggleMenu() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right)
        if (rightMenuFragment.isVisible || rightMenuVisible) {
            fragmentTransaction.hide(rightMenuFragment)
            rightMenuVisible = false
        } else {
            if (rightMenuFragment.isAdded) {
                fragmentTransaction.show(rightMenuFragment)
            } else {
                fragmentTransaction.add(R.id.scouting_menu_layout, rightMenuFragment, RightMenuFragment.TAG)
            }
            rightMenuVisible = true
        }

        fragmentTransaction.commit()
    }

    override fun onPickDate() {
        // The picker's month is zero-based, so 1 is added, and month and day are padded to two
        // digits: month index 0 and day 5 become "01" and "05", producing year-01-05.
        val dpd = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val month = monthOfYear + 1
            val monthString = if (month < 10) {
                "0$month"
            } else {
                "${month}"
            }

            val dayOfMonthString = if (dayOfMonth < 10) {
                "0$dayOfMonth"
            } else {
                "$dayOfMonth"
            }
            val date = "${year}-${monthString}-${dayOfMonthString}"
            viewModel.setDate(date)
        })
        // Only the days the view model reports can be picked, so the chosen date always matches
        // one it knows.
        dpd.setSelectableDays(viewModel.getSelectableDays())
        dpd.show(supportFragmentManager, "Datepickerdialog")
    }

    override fun onGoToMyLocation() {
        mapFragment?.let {
            if (Permissions.canUseGps(this)) {
                // Camera moves are queued on the shared CameraManager rather than applied to the
                // map directly.
                CameraManager.getInstance().addCommand(MoveToUserCommand(this, it.map))
            } else {
                // Nothing happens at all while the map fragment is still null, not even this
                // dialog.
                showLocationRequestDialog()
            }
        }
    }

    override fun findAddress() {
        val dialog = AddressSearchDialog(this)
        // The map may still be null here if the fragment has not been attached yet.
        dialog.show(mapFragment?.map)
    }

    override fun onGoToMyFields() {
        mapFragment?.let {
            // Does nothing before the map fragment exists.
            it.zoomToBounds(150, true)
        }
    }

    override fun onRefresh() {
        viewModel.syncData(true)
    }

    override fun onToggleNotes() {
        viewModel.toggleNotes()
    }

    private fun showLocationRequestDialog() {
        // The settings button opens this app's details page in system settings through the
        // APPLICATION_DETAILS_SETTINGS action and a package URI; the cancel button is given no
        // action.
        DialogHelper.showCustomDialog(this, getString(R.string.gps__enable_gps), getString(R.string.gps__enable_gps_description), null, false, false,
                CustomDialogButtonItem(getString(R.string.settings__settings_title), ContextCompat.getColor(this, R.color.primary), {
                    val i = Intent()
                    i.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    i.data = Uri.fromParts("package", packageName, null)
                    startActivity(i)
                }),
                CustomDialogButtonItem(getString(R.string.general__cancel), ContextCompat.getColor(this, R.color.md_black_1000))
        )
    }

}
