/*
 * Works out where an overlay should draw a view's content and what colour to give it.
 * computeBounds turns a drawable's size and the view's scale type, compound drawable or gravity
 * into device coordinates clipped to the current node. extractColors reduces a drawable to
 * DrawableInfo items, each carrying an average colour taken from a 5x5 sample. getTextLineBounds
 * lays the TextView's text out again with StaticLayout and returns one ColoredRect per visible
 * line. DrawableInfo is the link between the calls: extractColors creates it, and computeBounds
 * reads its size, gravity and useScale.
 */
package app.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.encoding.proto.MathUtils

import m2.ArchivePlaybackController

import r1.ArchiveBrowserListener
import r1.ReflectionUtils

import s0.ColoredRect

import x1.CompoundDrawableInfo

import z1.BitmapSample
import z1.DateUtils

import z7.DrawableUtils

import java.lang.reflect.Method

import kotlin.math.min

/**
 * Holds no state of its own apart from lazyValue, so each call works only from its arguments.
 */
class ViewMetrics {

    /**
     * This is the Lazy holder itself, not a delegated property, so ViewMetricsSupport is only
     * built on the first read of lazyValue.value.
     */
    val lazyValue = lazy { ViewMetricsSupport() }

    /**
     * Computes the actual bounds of the drawable within the view in device coordinates.
     *
     * @param view View instance. Is required to detect a scale type for image views.
     * @param info A DrawableInfo instance describing the drawable.
     * @param viewRect A device relative bounds for the view.
     * @param clipRect A device relative clip bounds for the currently processing node.
     */
    fun computeBounds(view: View, info: DrawableInfo, viewRect: Rect, clipRect: Rect): Rect? {
        // Nothing is visible inside an empty clip.
        if (clipRect.isEmpty) {
            return null
        }
        // The scale-type path is taken only when the caller set useScale on the info; any other
        // view or drawable uses gravity placement instead.
        if ((view is ImageView) && info.useScale) {
            val scaleType = view.scaleType
            val viewMatrix = view.imageMatrix

            // Padding is subtracted so that all matrix math runs in the content box; the result is
            // shifted back by the padding further down.
            val viewContentWidth = viewRect.width() - view.paddingLeft - view.paddingRight
            val viewContentHeight = viewRect.height() - view.paddingTop - view.paddingBottom

            // A negative intrinsic size means the drawable has none, which counts as matching the
            // content size on that axis.
            val noScale = info.width.let { it < 0 || viewContentWidth == it } &&
                    info.height.let { it < 0 || viewContentHeight == it }

            val drawableBounds: Rect
            // FIT_XY, or a drawable without a positive intrinsic size, falls to the else branch,
            // which simply fills the whole content box.
            if (info.width > 0 && info.height > 0 && ImageView.ScaleType.FIT_XY != scaleType) {

                val intrinsicDrawableBounds = Rect(0, 0, info.width, info.height)
                val originalSrcRect = RectF() // Original drawable rect.
                val destRect = RectF() // Transformed rect in the coordinate system of view content region.
                // A null matrix means the intrinsic rect is kept as is, placed at the content
                // origin.
                val matrix: Matrix? = when {
                    ImageView.ScaleType.MATRIX == scaleType -> {
                        if (viewMatrix.isIdentity) null else viewMatrix
                    }

                    // This is checked before the CENTER and CROP cases, so a drawable that already
                    // matches the content size skips them all.
                    noScale -> null

                    ImageView.ScaleType.CENTER == scaleType -> {
                        // The drawable is centered without scaling. For a 200x100 drawable in a
                        // 100x100 content box, the translation is (-50, 0).
                        viewMatrix.setTranslate(
                                MathUtils.round((viewContentWidth - info.width) * 0.5f),
                                MathUtils.round((viewContentHeight - info.height) * 0.5f)
                        )
                        viewMatrix
                    }

                    ImageView.ScaleType.CENTER_CROP == scaleType -> {
                        var dx: Float
                        var dy: Float
                        var scale: Float
                        // Cross-multiplying compares aspect ratios without dividing. For a 200x100
                        // drawable in 100x100, 20000 > 10000, so scale = 1, dx = -50 and dy = 0;
                        // the height fills and the width is cropped.
                        if (info.width * viewContentHeight > viewContentWidth * info.height) {
                            scale = viewContentHeight / info.height.toFloat()
                            dx = (viewContentWidth - info.width * scale) * 0.5f
                            dy = 0f
                        } else {
                            scale = viewContentWidth / info.width.toFloat()
                            dx = 0f
                            dy = (viewContentHeight - info.height * scale) * 0.5f
                        }
                        viewMatrix.setScale(scale, scale)
                        viewMatrix.postTranslate(
                                MathUtils.round(dx),
                                MathUtils.round(dy)
                        )
                        viewMatrix
                    }

                    ImageView.ScaleType.CENTER_INSIDE == scaleType -> {
                        // The drawable is scaled down only, never up. For 200x100 in 100x100,
                        // scale = min(0.5, 1.0) = 0.5, dx = 0 and dy = 25.
                        val scale = if (info.width <= viewContentWidth && info.height <= viewContentHeight) {
                            1.0f
                        } else {
                            min(viewContentWidth / info.width.toFloat(), viewContentHeight / info.height.toFloat())
                        }

                        val dx = MathUtils.round((viewContentWidth - info.width * scale) * 0.5f)
                        val dy = MathUtils.round((viewContentHeight - info.height * scale) * 0.5f)

                        viewMatrix.setScale(scale, scale)
                        viewMatrix.postTranslate(dx, dy)
                        viewMatrix
                    }

                    else -> {
                        // The cases above leave only FIT_START, FIT_CENTER and FIT_END for this
                        // branch, because FIT_XY was excluded by the outer condition.
                        originalSrcRect.set(0f, 0f, info.width.toFloat(), info.height.toFloat())
                        destRect.set(0f, 0f, viewContentWidth.toFloat(), viewContentHeight.toFloat())

                        // Position of the scale type in the Matrix.ScaleToFit table.
                        val scaleToFitIndex = when (scaleType) {
                            ImageView.ScaleType.MATRIX -> 0
                            ImageView.ScaleType.FIT_XY -> 1
                            ImageView.ScaleType.FIT_START -> 2
                            ImageView.ScaleType.FIT_CENTER -> 3
                            ImageView.ScaleType.FIT_END -> 4
                            ImageView.ScaleType.CENTER -> 5
                            ImageView.ScaleType.CENTER_CROP -> 6
                            ImageView.ScaleType.CENTER_INSIDE -> 7
                        }
                        // The minus one maps FIT_START, FIT_CENTER and FIT_END (indices 2 to 4) to
                        // entries 1 to 3 of scaleToFitTypes.
                        viewMatrix.setRectToRect(
                                originalSrcRect,
                                destRect,
                                ArchiveBrowserListener.scaleToFitTypes[scaleToFitIndex - 1]
                        )
                        viewMatrix
                    }
                }

                // The mapped float rect is rounded back into intrinsicDrawableBounds, so that same
                // Rect object becomes the result.
                val drawableBoundsF = DateUtils.toRectF(intrinsicDrawableBounds)
                if (matrix != null) {
                    matrix.mapRect(drawableBoundsF)
                }
                drawableBoundsF.round(intrinsicDrawableBounds)
                drawableBounds = intrinsicDrawableBounds
            } else {
                // Not possible to transform.
                drawableBounds = Rect(0, 0, viewContentWidth, viewContentHeight)
            }

            // Transform from local coordinates to coordinates in the view.
            drawableBounds.offset(view.paddingLeft, view.paddingTop)
            // Transform from view coordinates to device coordinates.
            drawableBounds.offset(viewRect.left, viewRect.top)

            // The content rect is offset to device coordinates first, then limited to the clip of
            // the current node.
            return DateUtils.clip(drawableBounds, clipRect)
        } else {
            // In this path the drawable is placed by gravity, either inside the view or inside the
            // strip reserved for a compound drawable.
            var boundsInView = viewRect
            val compoundDrawable: CompoundDrawableInfo? = run {
                if (view is TextView) {
                    val tmpViewRect = Rect(viewRect)
                    view.run { DateUtils.inset(tmpViewRect, paddingLeft, paddingTop, paddingRight, paddingBottom) }
                    var gravity: Int = -1
                    // TextView orders compoundDrawables as left, top, right and bottom, so the
                    // index of the first non-null entry names the side. If more than one side is
                    // set, only the first one counts.
                    view.run {
                        gravity = this.compoundDrawables.indexOfFirst { it != null }
                    }
                    // The padded rect is narrowed to the strip between the view edge and the
                    // compound padding on that side. For example, with left = 0 and
                    // compoundPaddingLeft = 48, the strip's right edge becomes 48. With no
                    // compound drawable, the run returns null.
                    when (gravity) {
                        0 -> {
                            tmpViewRect.right = view.run { viewRect.left + compoundPaddingLeft }
                        }
                        1 -> {
                            tmpViewRect.bottom = view.run { viewRect.top + compoundPaddingTop }
                        }
                        2 -> {
                            tmpViewRect.left = view.run { viewRect.right - compoundPaddingRight }
                        }
                        3 -> {
                            tmpViewRect.top = view.run { viewRect.bottom - compoundPaddingBottom }
                        }

                        else -> return@run null
                    }

                    // A compound drawable is always centered inside its strip.
                    CompoundDrawableInfo(Gravity.CENTER, tmpViewRect)
                } else null
            }

            // Adjust position for current drawable gravity.
            val parentGravity:Int? = info.gravity
            // If there is neither a compound strip nor a layer gravity, no placement can be
            // computed, so the whole clip is returned.
            if ((compoundDrawable?.gravity != null) || (parentGravity != null)) {
                val bounds = compoundDrawable?.bounds ?: boundsInView
                val width = info.bounds.width()
                val height = info.bounds.height()

                // The condition above guarantees that one of the two is non-null, so the !! cannot
                // be reached with both missing.
                val gravity: Int = compoundDrawable?.gravity ?: parentGravity!!
                val result = Rect()
                Gravity.apply(gravity, width, height, bounds, result)
                // Rect.intersect narrows result in place, and returns false when the placed
                // drawable lies completely outside the clip.
                return if (result.intersect(clipRect)) result else null
            } else {
                // This returns the caller's own clipRect instance, not a copy.
                return clipRect
            }
        }
    }

    /**
     * Reduces a drawable to colour entries by unwrapping containers recursively. Returns an empty
     * list when nothing can be sampled.
     */
    fun extractColors(drawable: Drawable): List<DrawableInfo> {
        // Ripples give no entry at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable is RippleDrawable) {
            return emptyList()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawable is InsetDrawable) {
            // Only the wrapped drawable is measured. An InsetDrawable with no inner drawable gives
            // an empty list.
            return extractColors(drawable.drawable ?: return emptyList())
        }
        if (drawable is StateListDrawable) {
            // Only the currently selected state is sampled, so the result follows the view's
            // present state.
            return extractColors(drawable.current)
        }
        if (drawable is LayerDrawable) {
            val drawables = ArrayList<DrawableInfo>()
            for (i in 0 until drawable.numberOfLayers) {
                // Each layer adds at most one entry, the first one its own extraction returns;
                // layers that give nothing are skipped.
                drawable.getDrawable(i)?.let { DrawableUtils.resolve(it) }?.let { drw ->
                    extractColors(drw).firstOrNull()?.let { firstChildInfo ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The layer gravity is kept so that computeBounds can place this layer
                            // later. Below M it stays null.
                            firstChildInfo.gravity = drawable.getLayerGravity(i)
                        }
                        drawables.add(firstChildInfo)
                    }
                }
            }
            return drawables
        }
        if (drawable is ArchivePlaybackController) {
            // This type exposes a paint, so its paint colour is used directly without sampling
            // pixels.
            return listOf(DrawableInfo(drawable, drawable.paint.color))
        }

        val isBitmapDrawable = drawable is BitmapDrawable
        val colorProvider = when {
            // A bitmap that is already 5x5 is sampled in place and created with a false flag, so
            // it is not recycled after averaging.
            drawable is BitmapDrawable && (5 == drawable.intrinsicWidth && 5 == drawable.intrinsicHeight) -> {
                BitmapSample(drawable.bitmap, false)
            }

            drawable is BitmapDrawable -> {
                // Larger bitmaps are scaled into a new 5x5 copy with filtering before averaging.
                BitmapSample(Bitmap.createScaledBitmap(drawable.bitmap, 5, 5, true))
            }

            else -> {
                // Any other drawable is drawn into a new 5x5 ARGB bitmap. If DrawableUtils.resolve
                // gives nothing, an empty sample is used, and the method returns an empty list.
                val flat = DrawableUtils.resolve(drawable)
                if (flat != null) {
                    val bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)
                    val colorFilter: ColorFilter? =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable.colorFilter != null) {
                                drawable.colorFilter
                            } else {
                                // When the drawable has no colour filter, the private mTintFilter
                                // field is read through reflection. A missing field or a null
                                // value makes the cast throw, and the catch turns that into no
                                // filter.
                                try {
                                    ReflectionUtils.fieldValue("mTintFilter", drawable) as ColorFilter
                                } catch (e: Exception) {
                                    null
                                }
                            }
                    // The filter is set on the resolved drawable, so the sample reflects the tint.
                    flat.colorFilter = colorFilter
                    flat.setBounds(0, 0, 5, 5)
                    flat.draw(Canvas(bitmap))
                    BitmapSample(bitmap)
                } else {
                    BitmapSample()
                }
            }
        }

        // The bitmap is recycled only after a colour was obtained and only when the sample is
        // marked for recycling. A null average ends the method with an empty list.
        val color = colorProvider.bitmap?.let { bitmap ->
            DrawableUtils.averageColor(bitmap, null, 5, 0, isBitmapDrawable, 4)?.also {
                if (colorProvider.recycle) {
                    bitmap.recycle()
                }
            }
        } ?: return emptyList()
        return listOf(DrawableInfo(drawable, color))
    }

    /**
     * Returns bounds for every text's line in a TextView instance.
     *
     * @param viewRect A device relative bounds for the view.
     * @param preserveLineSpacing Flag stored in every returned line item.
     */
    fun getTextLineBounds(view: TextView, viewRect: Rect, preserveLineSpacing: Boolean): List<ColoredRect> {
        // The compound paddings are removed so that layout width and later placement use only the
        // text area.
        val tmpViewRect = Rect(viewRect)
        view.run { DateUtils.inset(tmpViewRect, compoundPaddingLeft, compoundPaddingTop, compoundPaddingRight, compoundPaddingBottom) }
        val availableWidth: Int = tmpViewRect.width()

        // The transformed text is laid out, so the line widths match what is on screen, for
        // example password dots.
        val string: String = view.transformationMethod?.getTransformation(view.text, view)?.toString() ?: view.text.toString()
        val paint = view.paint

        val method: Method
        val layoutAlignment = try {
            // The view's private getLayoutAlignment is called through reflection. Any failure, or
            // a null result, falls through to the gravity mapping.
            method = TextView::class.java.getDeclaredMethod("getLayoutAlignment").apply { isAccessible = true }
            Layout.Alignment::class.java.cast(method.invoke(view))
        } catch (e: Exception) {
            null
        } ?: when (view.gravity) {
            Gravity.START, Gravity.LEFT -> Layout.Alignment.ALIGN_NORMAL
            Gravity.END, Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            Gravity.CENTER, Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
            else -> Layout.Alignment.ALIGN_NORMAL
        }

        val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // The inherited and first-strong settings, as well as unknown values, resolve through the
        // view's layout direction.
        val textDirection = when (view.textDirection) {
            View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
            View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
            View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
            View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
            View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
            View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
            View.TEXT_DIRECTION_FIRST_STRONG, View.TEXT_DIRECTION_INHERIT -> {
                if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL
                else TextDirectionHeuristics.FIRSTSTRONG_LTR
            }
            else -> if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
        }

        // Padding is excluded, and maxLines and ellipsize are copied from the view so that the
        // line count matches the view.
        val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder
                    .obtain(string, 0, string.length, paint, availableWidth)
                    .setAlignment(layoutAlignment)
                    .setLineSpacing(view.lineSpacingExtra, view.lineSpacingMultiplier)
                    .setIncludePad(false)
                    .setMaxLines(view.maxLines)
                    .setEllipsize(view.ellipsize)
                    .setTextDirection(TextDirectionHeuristics.LTR)
                    .also { builder ->
                        if (textDirection != null) {
                            // Every branch of the mapping above gives a value, so this always
                            // replaces the LTR default.
                            builder.setTextDirection(textDirection)
                        }
                    }
                    .build()
        } else {
            // The constructor before M has no maxLines parameter, so the layout may produce more
            // lines than the view shows.
            StaticLayout(
                    string,
                    0,
                    string.length,
                    paint,
                    availableWidth,
                    layoutAlignment,
                    view.lineSpacingMultiplier,
                    view.lineSpacingExtra,
                    false,
                    view.ellipsize,
                    availableWidth
            )
        }

        // Builds the line box in layout coordinates. Ascent is negative, so baseline plus ascent
        // is the top; getLineMax gives the width from the line's left edge.
        fun getRectForLineNo(lineNo: Int) = Rect(
                layout.getLineLeft(lineNo).toInt(),
                layout.getLineBaseline(lineNo) + layout.getLineAscent(lineNo),
                layout.getLineLeft(lineNo).toInt() + layout.getLineMax(lineNo).toInt(),
                layout.getLineBaseline(lineNo) + layout.getLineDescent(lineNo)
        )

        // Line bounds are positioned by the view gravity and then intersected
        // with the view bounds reduced by the compound paddings.
        return (0 until layout.lineCount)
                .asSequence()
                .map(::getRectForLineNo)
                .toList()
                .let { lineRects ->
                    when {
                        // An empty layout gives no rects.
                        lineRects.isEmpty() -> emptyList<Rect>()
                        lineRects.size == 1 -> {
                            // A single line is placed by view gravity inside the text area, so its
                            // own left offset from the layout is replaced.
                            val gravity = view.gravity
                            lineRects.map {
                                Rect().apply {
                                    Gravity.apply(gravity, it.width(), it.height(), tmpViewRect, this)
                                }
                            }
                        }
                        else -> {
                            val gravity = view.gravity
                            // The block spans from the first line's top-left to the last line's
                            // bottom-right, and this block as a whole is positioned by gravity.
                            val textBounds = Rect(
                                    lineRects.first().left,
                                    lineRects.first().top,
                                    lineRects.last().right,
                                    lineRects.last().bottom
                            )
                            Rect()
                                    .apply {
                                        Gravity.apply(gravity, textBounds.width(), textBounds.height(), tmpViewRect, this)
                                    }
                                    .let { recalculatedGravityBounds ->
                                        // Use this as offset for line rects.
                                        val deltaX = recalculatedGravityBounds.left - tmpViewRect.left
                                        // For example, with a text area at top 20, height 100, and
                                        // a 40 px block with CENTER_VERTICAL, the placed top is
                                        // 50, so deltaY is 30 and every line moves by 20 + 30.
                                        val deltaY = recalculatedGravityBounds.top - tmpViewRect.top
                                        lineRects
                                                .map {
                                                    // The line rects are moved in place, keeping their
                                                    // positions relative to one another.
                                                    it.apply { offset(tmpViewRect.left + deltaX, tmpViewRect.top + deltaY) }
                                                }
                                    }
                        }
                    }
                }
                .filter { it.intersect(tmpViewRect) }
                .map { rect ->
                    ColoredRect(
                            view.currentTextColor,
                            DateUtils.toRectF(rect),
                            true,
                            preserveLineSpacing
                    )
                }
    }

    /**
     * Captures a drawable's bounds and intrinsic size together with its sampled colour.
     */
    class DrawableInfo(original: Drawable, val color: Int) {
        /**
         * Set only from a layer gravity; null lets computeBounds use compound placement instead,
         * or return the clip.
         */
        var gravity: Int? = null
        /**
         * Stored by reference from Drawable.getBounds, so computeBounds reads its width and height
         * later.
         */
        val bounds: Rect = original.bounds
        /**
         * Set to -1 when the drawable has no intrinsic size, which computeBounds treats as
         * matching any size.
         */
        val width: Int = original.intrinsicWidth
        val height: Int = original.intrinsicHeight
        /**
         * Stays false unless the caller sets it. Only when it is true does computeBounds apply the
         * ImageView scale type.
         */
        var useScale: Boolean = false
    }

}
