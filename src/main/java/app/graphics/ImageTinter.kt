package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.annotation.ColorInt

object ImageTinter {

    // Recolours the (mutable) bitmap in place: each pixel takes the colour and keeps its alpha
    fun tint(bitmap: Bitmap, @ColorInt color: Int) {
        Canvas(bitmap).drawPaint(Paint().apply {
            this.color = color
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        })
    }
}
