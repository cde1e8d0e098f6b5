/*
 * Base activity that handles dependency setup, theming and teardown for its subclasses. On
 * creation it has the subclass inject from the application's AppComponent, applies the app theme
 * and status bar colour, and then lets the framework create the activity. It finishes the activity
 * if SecurityChecks reports a compromised state. On destroy it releases the controller, and both
 * launch methods turn a missing target app into a logged error and a toast.
 */
package app.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.getColorCompatAttr
import app.location.ResourceHelper
import com.norneno.domain.App
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helpers.ErrorLogger
import com.norneno.domain.helpers.SecurityChecks
import ru.NorneNo.KemerovoHoshiboshi.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * onDestroy reads this without a check, so a subclass must assign it, typically in inject;
     * otherwise Kotlin throws UninitializedPropertyAccessException there.
     */
    lateinit var norneNoController: NorneNoController

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so injected fields are ready during creation; the cast
        // requires the Application to be an App.
        inject((application as App).appComponent())

        // The theme is applied before super.onCreate so the window and views are built with it.
        setTheme(ResourceHelper.appTheme())
        applyStatusBarColor()
        super.onCreate(savedInstanceState)

        // finish() does not return early, so subclass code after its super.onCreate call still
        // runs.
        if (SecurityChecks.isCompromised()) {
            finish()
        }
    }

    protected abstract fun inject(appComponent: AppComponent)

    private fun applyStatusBarColor() {
        // Window.statusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = getColorCompatAttr(R.attr.colorStatusBar)
        }
    }


    @CallSuper
    override fun onDestroy() {
        norneNoController.release()
        super.onDestroy()
    }

    // Если нет приложения для обработки интента, показываем сообщение вместо падения
    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logException(e)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles a missing target app the same way as startActivity.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logException(e)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }
}
