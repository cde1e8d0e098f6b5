/*
 * Builds a developer settings screen whose rows are checkboxes, spinners, text fields and color
 * swatches, and on Apply writes the chosen values to SettingsProvider, LocationStore and
 * ThemeStore. Spinner listeners and the color picker only stage choices in this fragment's fields.
 * Apply compares each staged value with the stored one to decide whether a restart is needed, then
 * requests settings from the server. If that request succeeds after a region change, a companion
 * flag is set, and the next onStart offers to relaunch the process. Reset clears theme and session
 * state and reloads settings without scheduling a relaunch.
 */
package app.ui.developer

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import app.base.fragment.ToolbarFragment
import app.dialogs.ColorAttrResolver
import app.dialogs.ColorFormatter
import com.norneno.domain.helpers.StringResources
import app.dialogs.accentColor
import app.dialogs.dpToPx
import app.dialogs.getDescription
import app.dialogs.hide
import app.dialogs.show
import app.dialogs.showDialog
import app.location.LocationStore
import app.location.SettingsProvider
import app.location.ThemeStore
import app.storage.cache.CacheHolder
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.settings.Template
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.ws.response.SettingsResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helpers.ErrorLogger
import com.norneno.domain.requests.SettingsRequest
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.FormField
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.utils.KeyboardUtils
import com.norneno.presentation.utils.background.ItemBackgroundProvider
import com.norneno.presentation.utils.SessionHelper
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.Locale

internal class DeveloperSettingsFragment : ToolbarFragment(), LoadingView {

	/**
	 * Staged choices start from the stored values, so pressing Apply without touching a spinner
	 * writes the same values back and raises no restart for them.
	 */
	private var selectedField: ActivityField = SettingsProvider.activityField
	private var selectedTheme: ThemeStore.Theme = ThemeStore.currentTheme()
	private var selectedTemplate: Template = SettingsProvider.template
	/**
	 * ARGB color ints that stay 0 until onViewCreated resolves them; the picker and Apply both
	 * read and update these fields.
	 */
	private var accentColor: Int = 0
	private var backgroundColor: Int = 0
	private var iconsColor: Int = 0

	companion object {

		/**
		 * Lives in the companion object, so it is shared by every instance and survives recreation
		 * of this fragment within the process. reloadSettings sets it and onStart consumes it.
		 */
		private var pendingRestart = false

		fun newInstance(): DeveloperSettingsFragment {
			return DeveloperSettingsFragment()
		}
	}

	override fun showProgress() {
		requireView().findViewById<View>(R.id.developerProgress).show()
	}

	override fun hideProgress() {
		requireView().findViewById<View>(R.id.developerProgress).hide()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_developer_settings, container, false)
	}

	override fun onStart() {
		super.onStart()
		// The flag is cleared before the dialog is shown, so each scheduled relaunch is offered
		// only once.
		if (pendingRestart) {
			pendingRestart = false
			relaunchApplication()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		locationCheckEnabled = false
		val toolbar: FSToolbar = view.findViewById(R.id.developerToolbar)
		setupToolbar(toolbar)
		KeyboardUtils.setup(this)

		val settings = SettingsProvider
		val list = view.findViewById<TitleListView>(R.id.developerSettingsList)

		// The checkbox state carries this setting, so the text value is left empty.
		val testServer = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_TEST_SERVER.hintResId),
				modelName = TextDataModelName.DEVELOPER_TEST_SERVER,
				value = "",
				inputType = InputViewType.CHECKBOX,
				checked = settings.isTestServer)
		// Country and chain use the default EDIT input type, and Apply reads their typed text back
		// from the list's views.
		val country = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY,
				value = LocationStore.getPointZoneName())
		val chain = SettingItem(title = this.getString(TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN,
				value = LocationStore.getChainId().toString())
		// The spinner shows descriptions, and ActivityFieldListener maps the selected position
		// back through ActivityField.values().
		val app = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE,
				value = settings.activityField.getDescription(),
				inputType = InputViewType.SPINNER)
		val menuCatalog = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU,
				value = StringResources.getText(R.string.developer_offers_catalog),
				inputType = InputViewType.CHECKBOX,
				checked = settings.isOffersMenu)
		val menuTitles = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES,
				value = StringResources.getText(R.string.developer_offers_titles),
				inputType = InputViewType.CHECKBOX,
				checked = settings.isOffersTitles)
		val theme = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_THEME.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_THEME,
				value = ThemeStore.currentTheme().key,
				inputType = InputViewType.SPINNER)
		val color = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR,
				value = "",
				inputType = InputViewType.CLICK)

		accentColor = context.accentColor()
		val template = settings.template
		val templateItem = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE,
				value = StringResources.getText(template.hintRes),
				inputType = InputViewType.SPINNER)
		// Side-menu bold titles are always visible. The two bottom-menu rows start visible only
		// for MENU_BOTTOM and the two side-menu color rows only for SIDE_MENU; TemplateListener
		// toggles those four when the template changes.
		val bold = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES,
				value = StringResources.getText(R.string.developer_bold_icons_titles),
				inputType = InputViewType.CHECKBOX,
				checked = settings.isBoldIconsTitles)
		val bottomBold = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES,
				value = StringResources.getText(R.string.developer_bold_icons_titles),
				inputType = InputViewType.CHECKBOX,
				checked = settings.isBottomMenuBoldIconsTitles,
				visible = template == Template.MENU_BOTTOM)
		val bottomTitle = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES,
				value = StringResources.getText(R.string.developer_show_titles),
				inputType = InputViewType.CHECKBOX,
				checked = settings.isBottomMenuShowTitles,
				visible = template == Template.MENU_BOTTOM)
		// The stored color string and a theme attribute are resolved into the int that seeds this
		// swatch and the picker.
		iconsColor = ColorAttrResolver.resolveColor(settings.iconsColor, context, R.attr.colorMainText)
		val iconsColorItem = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
				value = StringResources.getText(R.string.developer_color_icons_titles),
				inputType = InputViewType.CLICK,
				visible = template == Template.SIDE_MENU)
		backgroundColor = ColorAttrResolver.resolveColor(settings.backgroundColor, context, androidx.preference.R.attr.colorPrimary)
		val background = SettingItem(title = StringResources.getText(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND.hintResId),
				modelName = TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
				value = StringResources.getText(R.string.developer_background_color),
				inputType = InputViewType.CLICK,
				visible = template == Template.SIDE_MENU)

		// This list order is the display order; menuTitles is shown before menuCatalog.
		val items = listOf(testServer, country, chain, app, menuTitles, menuCatalog, theme, color, templateItem, bold, bottomBold, bottomTitle, iconsColorItem, background)
		// Only the three spinner rows get a listener, and each listener writes the picked position
		// into a staged field; other rows get null.
		list.spinnerListenerCreator = {
			when (it) {
				TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> ActivityFieldListener()
				TextDataModelName.DEVELOPER_SETTINGS_THEME -> ThemeListener()
				TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE -> TemplateListener()
				else -> null
			}
		}
		// Every list is built from values() in declaration order, so position n maps back to
		// values()[n] in the listeners. Reordering one side without the other would stage the
		// wrong entry.
		list.spinnerItemsCreator = { name ->
			when (name) {
				TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> ActivityField.values().map { it.getDescription() }
				TextDataModelName.DEVELOPER_SETTINGS_THEME -> ThemeStore.Theme.values().map { it.key }
				TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE -> Template.values().map { StringResources.getText(it.hintRes) }
				else -> emptyList()
			}
		}
		// Each CLICK row opens the picker seeded with the color currently staged for that row, not
		// the stored one.
		list.clickListener = {
			when (it) {
				TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR -> pickColor(accentColor, TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR)
				TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> pickColor(iconsColor, TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES)
				TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> pickColor(backgroundColor, TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND)
				else -> {
				}
			}
		}
		list.setItems(null, items)
		// The accent swatch reads the context's accent again, which equals accentColor here
		// because both come from the same call above.
		list.setItemBackground(TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR, makeColorDrawable(context.accentColor()))
		list.setItemBackground(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES, makeColorDrawable(iconsColor))
		list.setItemBackground(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND, makeColorDrawable(backgroundColor))

		// Reset passes false to reloadSettings, so no relaunch dialog follows it.
		view.findViewById<PrimaryButtonView>(R.id.developerResetButton).setOnClickListener {
			SettingsProvider.restartNeeded = false
			ThemeStore.reset()
			SessionHelper.instance.reset()
			reloadSettings(false)
		}

		// Zone and chain come from the edited text. If the zone is blank or the chain is not an
		// integer (for example "12a"), nothing is saved and nothing is reloaded.
		view.findViewById<PrimaryButtonView>(R.id.developerApplyButton).setOnClickListener {
			val settings = SettingsProvider
			val zone = list.views.entries.firstOrNull { it.key.modelName == TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY }
					?.value?.textValue
			val chain = list.views.entries.firstOrNull { it.key.modelName == TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN }
					?.value?.textValue?.toIntOrNull()
			var forceClean = false
			if (!zone.isNullOrEmpty() && chain != null) {
				// The comparison uses the zone as typed, before it is lowercased for storage.
				val regionChanged = LocationStore.getZone() != zone || LocationStore.getChainId() != chain
				LocationStore.setZone(zone.lowercase(Locale.US))
				LocationStore.setChainId(chain)

				val testServerChecked = list.isChecked(TextDataModelName.DEVELOPER_TEST_SERVER)
				// A test-server change clears the cache at once and also marks a restart as
				// needed.
				if (settings.isTestServer != testServerChecked) {
					CacheHolder.instance.clear()
					forceClean = true
				}
				settings.isTestServer = testServerChecked

				// forceClean only ever goes from false to true in this block, so a change in any
				// single setting is enough to mark a restart.
				if (settings.activityField != selectedField) forceClean = true
				settings.activityField = selectedField

				val catalog = list.isChecked(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU)
				if (settings.isOffersMenu != catalog) forceClean = true
				settings.isOffersMenu = catalog

				val titles = list.isChecked(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES)
				if (settings.isOffersTitles != titles) forceClean = true
				settings.isOffersTitles = titles

				val menuBold = list.isChecked(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES)
				if (settings.isBoldIconsTitles != menuBold) forceClean = true
				settings.isBoldIconsTitles = menuBold

				val bottomMenuBold = list.isChecked(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES)
				if (settings.isBottomMenuBoldIconsTitles != bottomMenuBold) forceClean = true
				settings.isBottomMenuBoldIconsTitles = bottomMenuBold

				val bottomMenuTitles = list.isChecked(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES)
				if (settings.isBottomMenuShowTitles != bottomMenuTitles) forceClean = true
				settings.isBottomMenuShowTitles = bottomMenuTitles

				if (settings.template != selectedTemplate) forceClean = true
				settings.templateName = selectedTemplate.name

				// The current theme is read before setTheme overwrites it; otherwise a change
				// could not be detected.
				if (ThemeStore.currentTheme() != selectedTheme) forceClean = true
				ThemeStore.setTheme(selectedTheme.name)

				// The staged accent is compared with the context's current accent. Picking the
				// same color again therefore does not mark a restart.
				if (context.accentColor() != accentColor) forceClean = true
				settings.accentColor = ColorFormatter.format(accentColor)
				// The session is reset on every successful Apply, whether or not anything changed.
				SessionHelper.instance.reset()

				// The stored string is compared with the formatted color after its '#' has been
				// removed.
				if (settings.iconsColor != ColorFormatter.format(iconsColor).replace("#", "")) forceClean = true
				settings.iconsColor = ColorFormatter.format(iconsColor)

				if (settings.backgroundColor != ColorFormatter.format(backgroundColor).replace("#", "")) forceClean = true
				settings.backgroundColor = ColorFormatter.format(backgroundColor)

				// A region change clears the cache here even if the test-server switch already
				// cleared it.
				if (regionChanged) CacheHolder.instance.clear()
				// restartNeeded records whether any setting changed, while only a region change
				// schedules the relaunch dialog through reloadSettings.
				settings.restartNeeded = forceClean
				reloadSettings(regionChanged)
			}
		}
	}

	override fun inject(appComponent: AppComponent) {
		appComponent.inject(this)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Paints a row's swatch as a rounded rectangle with a 4dp corner radius.
	 */
	private fun makeColorDrawable(@ColorInt color: Int): Drawable {
		return ItemBackgroundProvider.DrawableUtils.createRoundedDrawable(color, context.dpToPx(4))
	}

	/**
	 * The dialog has a single button. After a 100 ms delay it starts the package's launch
	 * component in a fresh task, falling back to the host activity's component when there is none,
	 * and then ends the process with status 0.
	 */
	private fun relaunchApplication() {
		showDialog(R.string.developer_restart_application) {
			button(R.string.developer_restart) {
				Handler().postDelayed({
					// Relaunch the launcher activity in a fresh task, then kill the current process
					val manager = context!!.packageManager
					val mainIntent = Intent.makeRestartActivityTask((manager?.getLaunchIntentForPackage(context!!.packageName)?.component)
							?: requireFragmentHost().componentName)
					startActivity(mainIntent)
					Runtime.getRuntime().exit(0)
				}, 100)
			}
		}
	}

	/**
	 * The request uses this fragment as its progress view, so showProgress and hideProgress toggle
	 * the developerProgress view. On success the menu and navigation are rebuilt. With
	 * restartAfter set, only the flag is raised, and the relaunch dialog waits for the next
	 * onStart. No failure handler is set, so a failed request never schedules a relaunch.
	 */
	private fun reloadSettings(restartAfter: Boolean) {
		val config = AsyncRequest<SettingsResponse>()
		config.setProgressView(this)
		config.onSuccess {
			mainActivity?.recreateMenu()
			mainActivity?.updateNavigation()
			if (restartAfter) {
				pendingRestart = true
			}
		}
		norneNoController.execute(SettingsRequest(), config)
	}

	/**
	 * A picked color updates the staged field that matches name and repaints that row's swatch.
	 * Dismissing the picker without a choice leaves everything unchanged.
	 */
	private fun pickColor(@ColorInt color: Int, name: TextDataModelName) {
		val dialog = ColorPickerDialog.newBuilder()
				.also { it.setColor(color) }
				.create()
		dialog.setColorPickerDialogListener(object : ColorPickerDialogListener {
			override fun onDialogDismissed(dialogId: Int) {
			}

			override fun onColorSelected(dialogId: Int, color: Int) {
				when (name) {
					TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR -> accentColor = color
					TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> iconsColor = color
					TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> backgroundColor = color
					else -> {
					}
				}
				requireView().findViewById<TitleListView>(R.id.developerSettingsList).setItemBackground(name, makeColorDrawable(color))
			}
		})
		// If showing the dialog throws, the exception is logged and no picker appears.
		try {
			dialog.show(childFragmentManager, "ColorPickerDialog")
		} catch (e: Exception) {
			ErrorLogger.log(e)
		}
	}

	/**
	 * Adapts the constructor values to FormField. Defaults give an EDIT row that is unchecked and
	 * visible.
	 */
	class SettingItem(override val title: String,
					  override val modelName: TextDataModelName,
					  private val value: String,
					  private val inputType: InputViewType = InputViewType.EDIT,
					  private val checked: Boolean = false, private val visible: Boolean = true) : FormField {

		override val message: String
			get() = value

		override val inputViewType: InputViewType
			get() = inputType

		override val isCheckboxSelect: Boolean
			get() = checked

		override val isVisible: Boolean
			get() = visible
	}

	/**
	 * Stages the theme at the picked position; ThemeStore is only updated on Apply.
	 */
	inner class ThemeListener : InputListener {
		override fun onItemSelected(item: String, position: Int) {
			selectedTheme = ThemeStore.Theme.values()[position]
		}
	}

	/**
	 * Stages the template and updates the four template-dependent rows right away. A template
	 * other than MENU_BOTTOM or SIDE_MENU hides all four.
	 */
	inner class TemplateListener : InputListener {
		override fun onItemSelected(item: String, position: Int) {
			selectedTemplate = Template.values()[position]
			val list = requireView().findViewById<TitleListView>(R.id.developerSettingsList)
			list.setItemVisible(selectedTemplate == Template.MENU_BOTTOM, TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES)
			list.setItemVisible(selectedTemplate == Template.MENU_BOTTOM, TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES)
			list.setItemVisible(selectedTemplate == Template.SIDE_MENU, TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES)
			list.setItemVisible(selectedTemplate == Template.SIDE_MENU, TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND)
		}
	}

	/**
	 * Stages the activity field at the picked position; Apply compares it with the stored field
	 * before saving it.
	 */
	inner class ActivityFieldListener : InputListener {
		override fun onItemSelected(item: String, position: Int) {
			selectedField = ActivityField.values()[position]
		}
	}
}
