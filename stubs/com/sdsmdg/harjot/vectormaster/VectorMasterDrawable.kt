// Stands in for the VectorMaster library (com.sdsmdg.harjot:vectormaster, not served here): a Drawable that reads a
// vector drawable XML resource and draws its paths; getPathModelByName(name) finds a path by its android:name, whose
// setFillColor(color) sets the fill and setStrokeColor(color) the stroke.
package com.sdsmdg.harjot.vectormaster

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Xml
import androidx.annotation.DrawableRes
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser

class VectorMasterDrawable(context: Context, @DrawableRes resId: Int) : Drawable() {

    inner class PathModel(val name: String?, val path: Path, private var fill: Int, private var stroke: Int, val strokeWidth: Float) {
        fun getFillColor() = fill

        fun setFillColor(color: Int) {
            fill = color
            invalidateSelf()
        }

        fun getStrokeColor() = stroke

        fun setStrokeColor(color: Int) {
            stroke = color
            invalidateSelf()
        }
    }

    private val paths = mutableListOf<PathModel>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawn = Path()
    private val matrix = Matrix()
    private var width = 0
    private var height = 0
    private var viewportWidth = 1f
    private var viewportHeight = 1f
    private var alphaValue = 255

    init {
        // obtainStyledAttributes needs the attribute ids in ascending order
        val attrs = intArrayOf(
            android.R.attr.name, android.R.attr.width, android.R.attr.height, android.R.attr.strokeWidth,
            android.R.attr.fillColor, android.R.attr.pathData, android.R.attr.strokeColor,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight
        ).sortedArray()
        fun at(attr: Int) = attrs.indexOf(attr)
        val parser = context.resources.getXml(resId)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), attrs)
            // Only vector and path tags are read, so a group's transforms and clip paths are not
            // applied here, unlike VectorMaster, which parses groups and clip paths.
            when (parser.name) {
                "vector" -> {
                    width = a.getDimensionPixelSize(at(android.R.attr.width), 0)
                    height = a.getDimensionPixelSize(at(android.R.attr.height), 0)
                    viewportWidth = a.getFloat(at(android.R.attr.viewportWidth), width.toFloat())
                    viewportHeight = a.getFloat(at(android.R.attr.viewportHeight), height.toFloat())
                }
                "path" -> paths += PathModel(
                    a.getString(at(android.R.attr.name)),
                    PathParser.createPathFromPathData(a.getString(at(android.R.attr.pathData)) ?: ""),
                    a.getColor(at(android.R.attr.fillColor), 0),
                    a.getColor(at(android.R.attr.strokeColor), 0),
                    a.getFloat(at(android.R.attr.strokeWidth), 0f)
                )
            }
            a.recycle()
        }
        parser.close()
    }

    fun getPathModelByName(name: String): PathModel? = paths.firstOrNull { it.name == name }

    override fun draw(canvas: Canvas) {
        val scale = bounds.width() / viewportWidth
        matrix.setScale(scale, bounds.height() / viewportHeight)
        matrix.postTranslate(bounds.left.toFloat(), bounds.top.toFloat())
        for (p in paths) {
            p.path.transform(matrix, drawn)
            if (p.getFillColor() != 0) draw(canvas, Paint.Style.FILL, p.getFillColor())
            if (p.getStrokeColor() != 0 && p.strokeWidth > 0) {
                paint.strokeWidth = p.strokeWidth * scale
                draw(canvas, Paint.Style.STROKE, p.getStrokeColor())
            }
        }
    }

    private fun draw(canvas: Canvas, style: Paint.Style, color: Int) {
        paint.style = style
        paint.color = color
        paint.alpha = paint.alpha * alphaValue / 255
        canvas.drawPath(drawn, paint)
    }

    override fun setAlpha(alpha: Int) {
        alphaValue = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = alphaValue

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height
}
