package app.dialogs

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.norneno.domain.helpers.StringResources

// Short messages at the bottom of the screen; duration is Toast.LENGTH_SHORT or LENGTH_LONG
object MessageUtils {

    fun show(fragment: Fragment, @StringRes messageRes: Int, duration: Int) {
        // A fragment with no context gets no message.
        val context = fragment.context ?: return
        Toast.makeText(context, StringResources.getString(messageRes), duration).show()
    }
}
