/*
 * Shows the vacancy list in a staggered grid with pull-to-refresh. onViewCreated wires the
 * adapter, layout manager and swipe listener, then loads vacancies through the repository using an
 * AsyncRequest that reports progress back through this fragment's LoadingView methods.
 * showProgress and hideProgress check whether a swipe refresh is running, so a pull uses the swipe
 * spinner while the first load uses the separate progress view. The repository's cancelRequests is
 * called when the view is destroyed.
 */
package app.vacancies.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.hide
import app.dialogs.show
import app.dialogs.accentColor
import app.dialogs.showDialog
import app.base.fragment.ToolbarFragment
import app.feature.vacancy.view.VacancyAdapter
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.repository.vacancy.VacancyRepository
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_vacancies.*
import ru.NorneNo.KemerovoHoshiboshi.R

class VacanciesFragment : ToolbarFragment(), LoadingView {
    @Inject
    lateinit var vacancyRepository: VacancyRepository
    private val adapter by lazy { VacancyAdapter() }
    /**
     * Held as a field so onConfigurationChanged can reach it; it stays null until onViewCreated
     * runs.
     */
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    override fun inject(component: AppComponent) = component.inject(this)

    override fun showProgress() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the list stays
        // visible and the progress view is not shown.
        if (vacanciesListSwipe.isRefreshing) return
        vacanciesProgress.show()
        vacanciesList.hide()
    }

    override fun hideProgress() {
        // Mirrors showProgress: a refresh only needs its spinner stopped, otherwise the progress
        // view is swapped back for the list.
        if (vacanciesListSwipe.isRefreshing) {
            vacanciesListSwipe.isRefreshing = false
        } else {
            vacanciesProgress.hide()
            vacanciesList.show()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the span count for the new configuration; before onViewCreated the field is
        // null and nothing happens.
        layoutManager?.updateSpanCount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(vacanciesToolbar)

        vacanciesList.adapter = adapter
        layoutManager = FSStaggeredGridLayoutManager(context, RecyclerView.VERTICAL)
        vacanciesList.layoutManager = layoutManager
        adapter.onItemClick = VacancyItemClick

        vacanciesListSwipe.setColorSchemeColors(context.accentColor())
        // A pull passes useCache = false, so the repository receives true as its second argument.
        vacanciesListSwipe.setOnRefreshListener { loadVacancies(false) }

        loadVacancies()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request callbacks touch views of this layout, so the repository's pending requests
        // are cancelled as the view goes away.
        vacancyRepository.cancelRequests()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vacancies, container, false)
    }

    /**
     * The first load uses the default true; load receives the negation, so the initial call passes
     * false and a refresh passes true.
     */
    private fun loadVacancies(useCache: Boolean = true) {
        val config: AsyncRequest<List<Vacancy>> = AsyncRequest()
        config.setProgressView(this)
        config.setIgnoreError(false)
        config.onSuccess {
            // An empty result opens the MENU item through navigationListener, and the adapter
            // still receives the empty list.
            if (it.isEmpty()) {
                navigationListener?.openMenuItem(MenuTypeItem.MENU)
            }
            adapter.setVacancies(it)
        }
        config.onError {
            // Only a NoInternetException shows the error dialog; any other error leaves the screen
            // as it is.
            if (it is NoInternetException) {
                context.showDialog(
                        message = getString(R.string.error_loading),
                        block = ErrorDialogAction)
            }
        }
        vacancyRepository.load(config, !useCache)
    }

    companion object {
        fun newInstance() = VacanciesFragment()
    }
}
