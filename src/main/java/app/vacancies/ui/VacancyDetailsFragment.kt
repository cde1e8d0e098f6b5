package app.vacancies.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.core.dialogs.ViewUtils
import app.core.dialogs.getStringResource
import app.core.dialogs.router
import app.core.dialogs.showDialogForFragment
import app.base.fragment.BaseFragment
import app.vacancy.view.VacancyListBuilder
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.errors.request.AsyncRequest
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
    private val presenter by lazy { VacancyListBuilder() }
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

    override fun inject(component: AppComponent) = component.injectVacancyDetails(this)

    override fun showProgress() {
        ViewUtils.show(vacancyDetailsProgress)
        ViewUtils.hide(vacancyDetailsContainer)
    }

    override fun hideProgress() {
        ViewUtils.hide(vacancyDetailsProgress)
        ViewUtils.show(vacancyDetailsContainer)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        loadImage()
    }

    private fun setupListeners() {
        vacancyDetailsToolbar.setNavigationClickListener(BackNavigationAction)

        vacancyDetailsButton.setOnClickListener {
            vacancyId?.let {
                router.navigate(ProductNavigator.screenFor(it), false)
            }
        }
    }

    private fun loadImage() {
        if (imageUrl != null) {
            ViewUtils.invisible(vacancyDetailsImage)
            vacancyDetailsImage.post {
                vacancyDetailsImage.load(
                        url = imageUrl,
                        centerCrop = true,
                        scaleType = ImageView.ScaleType.CENTER_CROP,
                        startWithPlaceholder = true)
            }
        }
    }

    private fun loadVacancy() {
        val vacancyIdToLoad = vacancyId
        if (vacancyIdToLoad.isNullOrEmpty()) {
            router.back()
            return
        }
        val config = AsyncRequest<Vacancy>()
        config.setLoadingView(this)
        config.setOnSuccess(::initVacancy)
        config.setOnError {
            if (it is NoInternetException) {
                showDialogForFragment(
                        message = getStringResource(R.string.error_loading),
                        action = LoadErrorAction)
            }
        }
        vacancyRepository.getVacancy(vacancyIdToLoad, config)
    }

    private fun initVacancy(vacancy: Vacancy?) {
        if (vacancy != null) {
            val imagePath = vacancy.imageFull
            imageUrl = vacancy.imageFull
            // Only an empty path hides the image; a missing one leaves the view shown
            if (imagePath != null && imagePath.isEmpty()) {
                ViewUtils.hide(vacancyDetailsImage)
            } else {
                ViewUtils.show(vacancyDetailsImage)
                loadImage()
            }
            presenter.render(vacancy, vacancyDetailsContainer)
        }
    }

    companion object {
        private const val KEY_VACANCY_ID = "KEY_VACANCY_ID"

        fun newInstance(id: String): VacancyDetailsFragment {
            val fragment = VacancyDetailsFragment()
            val args = Bundle()
            args.putString(KEY_VACANCY_ID, id)
            fragment.arguments = args
            return fragment
        }
    }
}
