/*
 * Shows the details of one vacancy whose id arrives in the fragment arguments. newInstance stores
 * the id under KEY_VACANCY_ID, onCreate reads it back, and onViewCreated sets up listeners before
 * starting the load. The repository call reports progress through showProgress and hideProgress.
 * On success, initVacancy keeps the full-size image URL, shows or hides the image view and renders
 * the vacancy into the container; the image is requested again on each configuration change. The
 * bottom button navigates to the product screen for the same id.
 */
package app.vacancies.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.dialogs.hide
import app.dialogs.invisible
import app.dialogs.show
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.navigation.Router
import app.dialogs.showDialog
import app.base.fragment.BaseFragment
import app.vacancy.view.VacancyListBuilder
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.repository.vacancy.VacancyRepository
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.view.LoadingView
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_vacancy_details.*
import ru.NorneNo.KemerovoHoshiboshi.R

class VacancyDetailsFragment : BaseFragment(), LoadingView {
    @Inject
    lateinit var vacancyRepository: VacancyRepository
    private val listBuilder by lazy { VacancyListBuilder() }
    /**
     * Null when no arguments were set; loadVacancy then leaves the screen instead of loading.
     */
    private var vacancyId: String? = null
    private var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vacancyId = arguments?.getString(KEY_VACANCY_ID)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_vacancy_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        loadVacancy()
    }

    override fun inject(component: AppComponent) = component.inject(this)

    /**
     * There is no swipe refresh here, so progress always replaces the whole container.
     */
    override fun showProgress() {
        vacancyDetailsProgress.show()
        vacancyDetailsContainer.hide()
    }

    override fun hideProgress() {
        vacancyDetailsProgress.hide()
        vacancyDetailsContainer.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Before the vacancy has loaded, imageUrl is null and loadImage does nothing.
        loadImage()
    }

    private fun setupListeners() {
        vacancyDetailsToolbar.setNavigationClickListener(BackNavigationAction)

        vacancyDetailsButton.setOnClickListener {
            // With no id, the button click does nothing.
            vacancyId?.let {
                Router.navigate(ProductNavigator.screenFor(it), false)
            }
        }
    }

    private fun loadImage() {
        if (imageUrl != null) {
            // Made invisible, not hidden, so the view keeps its layout space. post queues the load
            // on the view's message queue, so it runs after the current layout pass.
            vacancyDetailsImage.invisible()
            vacancyDetailsImage.post {
                vacancyDetailsImage.loadImage(
                        url = imageUrl,
                        isFullSize = true,
                        scaleType = ImageView.ScaleType.CENTER_CROP)
            }
        }
    }

    private fun loadVacancy() {
        val vacancyIdToLoad = vacancyId
        // A null id and an empty id are treated alike: the screen goes back without making a
        // request.
        if (vacancyIdToLoad.isNullOrEmpty()) {
            Router.back()
            return
        }
        val config = AsyncRequest<Vacancy>()
        config.setProgressView(this)
        config.setIgnoreError(false)
        // initVacancy takes a nullable Vacancy, so a null result is ignored and nothing is
        // rendered.
        config.onSuccess(::initVacancy)
        config.onError {
            // Only a missing connection shows the dialog, handled by LoadErrorAction. Other errors
            // show nothing.
            if (it is NoInternetException) {
                showDialog(
                        message = StringResources.getString(R.string.error_loading),
                        block = LoadErrorAction)
            }
        }
        vacancyRepository.getVacancy(vacancyIdToLoad, config)
    }

    private fun initVacancy(vacancy: Vacancy?) {
        if (vacancy != null) {
            val imagePath = vacancy.imageFull
            // Stored so onConfigurationChanged can request the same image again.
            imageUrl = vacancy.imageFull
            // Only an empty path hides the image; a missing one leaves the view shown
            if (imagePath != null && imagePath.isEmpty()) {
                vacancyDetailsImage.hide()
            } else {
                vacancyDetailsImage.show()
                loadImage()
            }
            // Rendering runs whichever image branch was taken.
            listBuilder.render(vacancy, vacancyDetailsContainer)
        }
    }

    companion object {
        private const val KEY_VACANCY_ID = "KEY_VACANCY_ID"

        /**
         * The id travels in the arguments Bundle, which Android restores when it recreates the
         * fragment, so onCreate can read it again.
         */
        fun newInstance(id: String): VacancyDetailsFragment {
            val fragment = VacancyDetailsFragment()
            val args = Bundle()
            args.putString(KEY_VACANCY_ID, id)
            fragment.arguments = args
            return fragment
        }
    }
}
