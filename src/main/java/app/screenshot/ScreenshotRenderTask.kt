/*
 * Turns a captured view frame into a screenshot bitmap, with optional debug data. invoke picks a
 * render category from the configured rendering mode and a stored sensitivity flag. It then either
 * reuses a cached blank bitmap, draws natively through the handler, or draws non-natively from
 * per-window render entries. collectRenderItems builds those entries keyed by each root's
 * hashCode, and buildDebugData and drawNonNative look them up with that same key, so the keying
 * must stay the same in all three. Render time is recorded for each category except the one that
 * draws nothing.
 */
package app.screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.SurfaceView
import android.view.TextureView
import android.webkit.WebView
import android.widget.Button
import android.widget.CalendarView
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import android.widget.VideoView

import app.canvas.CanvasUtils
import app.debug.RenderingStats
import app.di.ServiceLocator
import app.display.VideoSizeCalculator
import app.geometry.RectUtils
import app.model.CaptureResult
import app.model.Event
import app.model.Size
import app.overlay.DebugRect
import app.rendering.DebugBorder
import app.rendering.DebugData
import app.rendering.RenderEntry
import app.rendering.RenderItem
import app.rendering.RenderRect
import app.rendering.ViewDebugInfo
import app.rendering.WindowDebugInfo
import app.screenshot.ScreenshotHandler.RenderCategory
import app.sensitivity.SensitivityTracker
import app.storage.PreferenceStorage
import app.util.ViewUtils
import app.window.ViewFrame

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Callable that yields one CaptureResult per invocation; flags is only handed on to native
 * rendering, and roots are processed in list order throughout.
 */
class ScreenshotRenderTask(
  val handler: ScreenshotHandler,
  val frame: ViewFrame,
  val roots: List<Event>,
  val flags: BooleanArray
) : () -> CaptureResult {

  override fun invoke(): CaptureResult {
    // Debug data is only assembled when a debug session is present, so debugData stays null
    // otherwise.
    val debugEnabled = handler.config.debugSession() != null

    val renderingMode = handler.config.renderingMode()
    val notSensitive = !(handler.config.storage as PreferenceStorage).getBoolean("SERVER_IS_SENSITIVE", false)
    // Examples: "wireframe" with the stored flag false gives NON_NATIVE; "native" with the flag
    // true gives NO_RENDERING; an unknown mode that is neither "no_rendering" nor sensitive throws
    // instead of falling back.
    val currentMode =
      if (renderingMode != "no_rendering" && notSensitive) {
        when (renderingMode) {
          "native" -> RenderCategory.NATIVE
          "blueprint", "icon_blueprint", "wireframe", "simplified_wireframe" -> RenderCategory.NON_NATIVE
          else -> throw Exception("Cannot obtain screenshot handler category for \"$renderingMode\" rendering mode")
        }
      } else {
        RenderCategory.NO_RENDERING
      }

    // Read again here and passed to collectRenderItems, where it decides between block and
    // per-line text rectangles.
    val activeRenderingMode = handler.config.renderingMode()
    val displaySize =
      Size(
        VideoSizeCalculator.width(frame).toInt(),
        VideoSizeCalculator.height(frame).toInt()
      )
    // Timing starts before entry collection, so recorded render times include the view tree
    // traversal.
    val renderingStartTime = System.currentTimeMillis()

    var debugData: DebugData? = null
    // Native rendering without debugging skips traversal entirely; whenever the category is
    // NON_NATIVE this map is non-null, which is what the !! in the non-native branch depends on.
    val infoMap: Map<Int, List<RenderEntry>>? =
      if (debugEnabled || currentMode == RenderCategory.NON_NATIVE) {
        val decorViewInfoMap = collectRenderItems(activeRenderingMode)
        if (debugEnabled) {
          debugData = buildDebugData(decorViewInfoMap)
        }
        decorViewInfoMap
      } else {
        null
      }

    var bitmapResult: Bitmap = if (currentMode == RenderCategory.NO_RENDERING) {
      // Reuse the cached bitmap as long as its size still matches
      val cache = handler.emptyFrameCache
      val cached = cache.bitmap
      if (cached == null || displaySize.width != cached.width || displaySize.height != cached.height) {
        cache.bitmap = cache.createBitmap(displaySize)
      }
      // If the cache still holds null after the refresh, a new bitmap is made on every call
      // without being stored.
      cache.bitmap ?: cache.createBitmap(displaySize)
    } else {
      // A fresh ARGB_8888 bitmap is allocated for every native or non-native capture, at four
      // bytes per pixel.
      val result = Bitmap.createBitmap(
        displaySize.width,
        displaySize.height,
        Bitmap.Config.ARGB_8888
      )
      val canvas = Canvas(result)
      when (currentMode) {
        // The bitmap returned by renderNative becomes the result, not necessarily the one
        // allocated above.
        RenderCategory.NATIVE ->
          handler.renderNative(
            roots,
            flags,
            canvas,
            result
          )
        else -> {
          drawNonNative(result, canvas, infoMap!!)
          result
        }
      }
    }

    val renderingTime = System.currentTimeMillis() - renderingStartTime
    // Stats are split by category so native and non-native timings can be compared separately.
    when (currentMode) {
      RenderCategory.NATIVE -> RenderingStats.nativeRenderTimes.add(renderingTime)
      RenderCategory.NON_NATIVE -> RenderingStats.nonNativeRenderTimes.add(renderingTime)
      RenderCategory.NO_RENDERING -> {
        // Do nothing on statistics
      }
    }

    val rotationOnProject = frame.rotation()
    if (rotationOnProject == 90 || rotationOnProject == 270) {
      val matrix = Matrix()
      matrix.postRotate(rotationOnProject.toFloat())
      bitmapResult = Bitmap.createBitmap(
        bitmapResult,
        0,
        0,
        bitmapResult.width,
        bitmapResult.height,
        matrix,
        true
      )
    }

    // debugData is null unless a debug session was active when invoke ran.
    return CaptureResult(bitmapResult, debugData)
  }

  /**
   * Flattens each root's view tree into RenderItems and attaches to each the colored rectangles a
   * non-native renderer draws: drawable layer bounds first, then text rectangles. Each root's list
   * keeps traversal order, which drawNonNative's exclusion pass relies on.
   */
  private fun collectRenderItems(activeRenderingMode: String): Map<Int, List<RenderEntry>> {
    val collector = handler.renderItemCollector
    val perWindowInfoMap = LinkedHashMap<Int, List<RenderEntry>>()

    roots.forEach { decorView ->
      val viewPropertiesList = ArrayList<RenderItem>()
      collector.traverser.collect(viewPropertiesList, decorView.view, null, null, true, 0, null, null, false)
      perWindowInfoMap[decorView.hashCode()] = viewPropertiesList.toList().map { renderItem ->
        val dependencies = ArrayList<RenderRect>()
        // Layers drawn by the view itself, clipped to the bounds of the element they belong to
        val layers = ViewUtils.undrawnElements(renderItem.view).map { element ->
          val elementLayers = collector.layersOf(element.drawable)
          // The layer objects returned by layersOf are mutated so each carries the clip of the
          // element it came from.
          elementLayers.forEach {
            it.clipRect = element.clipRect
          }
          elementLayers
        }.flatten()
        dependencies.addAll(
          layers.map { layer ->
            val layerRects = ArrayList<RenderRect>()
            // Bounds are computed once against the visible rect and, for a partly clipped view,
            // again against the unclipped rect; that second rectangle is marked with the last flag
            // true, e.g. a list row half scrolled off screen yields two rects per layer.
            val dependencyBounds =
              collector.layerBounds(renderItem.view, layer, renderItem.unclippedRect, renderItem.visibleRect)
            if (dependencyBounds != null) {
              layerRects.add(RenderRect(layer.color, RectUtils.toRectF(dependencyBounds), false, false))
            }
            if (renderItem.visibleRect != renderItem.unclippedRect) {
              val dependencyBoundsKept =
                collector.layerBounds(
                  renderItem.view,
                  layer,
                  renderItem.unclippedRect,
                  renderItem.unclippedRect
                )
              if (dependencyBoundsKept != null) {
                layerRects.add(RenderRect(layer.color, RectUtils.toRectF(dependencyBoundsKept), false, true))
              }
            }
            layerRects
          }.flatten()
        )
        // Empty text adds no text rectangles, so such views contribute only their layers.
        if (renderItem.view is TextView &&
            (renderItem.view as TextView)
              .text
              .isNotEmpty()
        ) {
          // Simplified wireframe draws the whole visible text area as a single block in the text
          // color; other modes get per-line rects from textRects, again doubled when the view is
          // clipped.
          if (activeRenderingMode == "simplified_wireframe") {
            val shadowFrame = renderItem.view as TextView
            val wireframeDependencies = ArrayList<RenderRect>()
            wireframeDependencies.add(
              RenderRect(
                shadowFrame.currentTextColor,
                RectF(renderItem.visibleRect),
                true,
                false
              )
            )
            if (renderItem.visibleRect != renderItem.unclippedRect) {
              wireframeDependencies.add(
                RenderRect(
                  shadowFrame.currentTextColor,
                  RectF(renderItem.unclippedRect),
                  true,
                  true
                )
              )
            }
            dependencies.addAll(wireframeDependencies.toList())
          } else {
            val textView = renderItem.view as TextView
            val textInfo = ArrayList<RenderRect>()
            textInfo.addAll(
              collector.textRects(textView, renderItem.visibleRect, false)
            )
            if (renderItem.visibleRect != renderItem.unclippedRect) {
              textInfo.addAll(
                collector.textRects(textView, renderItem.unclippedRect, true)
              )
            }
            dependencies.addAll(textInfo.toList())
          }
        }
        RenderEntry(renderItem, dependencies)
      }
    }

    return perWindowInfoMap.toMap()
  }

  /**
   * Builds per-window debug info for every root that has collected entries; roots missing from the
   * map are skipped, and a window's rotation defaults to 0 when none can be read from its params.
   */
  private fun buildDebugData(applicationInfo: Map<Int, List<RenderEntry>>): DebugData {
    val newApplicationInfo = ArrayList<WindowDebugInfo>()
    roots.forEach { decorView ->
      val newCurrentWindowInfo = applicationInfo[decorView.hashCode()]?.map { entry ->
        val viewProperties = entry.renderItem
        val sensitivity = SensitivityTracker.sensitivityLabel(viewProperties.view, false)
        val view = viewProperties.view
        // Order matters because the first match wins: Switch must precede Button and TextView,
        // RatingBar precede ProgressBar, chip and floating action button precede Button and
        // ImageButton, ImageButton precede ImageView, Button precede TextView, and VideoView
        // precede SurfaceView, since each earlier class extends a later one.
        val viewClassType =
          when {
            view is Switch -> "switch"
            view is DatePicker -> "date_picker"
            view is TimePicker -> "time_picker"
            view is RatingBar -> "rating_bar"
            view is ProgressBar && view.isIndeterminate -> "indeterminate_progress_bar"
            view is ProgressBar && !view.isIndeterminate -> "determinate_progress_bar"
            view is VideoView -> "video_view"
            view is TextureView -> "texture_view"
            view is SurfaceView -> "surface_view"
            view is CalendarView -> "calendar_view"
            ViewUtils.isChip(view) -> "chip"
            ViewUtils.isFloatingActionButton(view) -> "floating_action_button"
            view is ImageButton -> "image_button"
            view is ImageView -> "image_view"
            view is Button -> "button"
            view is TextView -> "text_view"
            view is Spinner -> "spinner"
            view is WebView -> "web_view"
            ViewUtils.isAdView(view) -> "ad_view"
            ViewUtils.isMapView(view) -> "map_view"
            ViewUtils.isChipGroup(view) -> "chip_group"
            else -> "other"
          }
        val className = viewProperties.view.javaClass.simpleName
        val idName = ViewUtils.idName(viewProperties.view)
        val alpha = viewProperties.view.alpha
        val drawingOrder = viewProperties.drawingOrder
        val left = viewProperties.visibleRect.left
        val top = viewProperties.visibleRect.top
        val width = viewProperties.visibleRect.width()
        val height = viewProperties.visibleRect.height()
        // A second rectangle is reported only when clipping makes the visible and unclipped rects
        // differ.
        val doubleBordersRect =
          if (viewProperties.visibleRect == viewProperties.unclippedRect) {
            null
          } else {
            DebugRect(viewProperties.unclippedRect)
          }
        val borders = ArrayList<DebugBorder>()
        entry.rects.forEach {
          borders.add(
            DebugBorder(
              String.format("#%08X", it.color.toLong() and 0xFFFFFFFFL),
              Rect(
                it.rect.left.toInt(),
                it.rect.top.toInt(),
                it.rect.right.toInt(),
                it.rect.bottom.toInt()
              )
            )
          )
        }
        ViewDebugInfo(
          sensitivity,
          viewProperties.id,
          viewProperties.label,
          viewProperties.flagged,
          viewClassType,
          className,
          idName,
          alpha,
          drawingOrder,
          left,
          top,
          width,
          height,
          doubleBordersRect,
          borders
        )
      }
      if (newCurrentWindowInfo != null) {
        val currentRotation = ViewUtils.rotationOf(decorView.params)
        val rotation = currentRotation ?: 0f
        newApplicationInfo.add(
          WindowDebugInfo(
            rotation,
            decorView.bounds.left,
            decorView.bounds.top,
            decorView.bounds.width(),
            decorView.bounds.height(),
            newCurrentWindowInfo
          )
        )
      }
    }

    return DebugData(newApplicationInfo)
  }

  /**
   * Picks one renderer for the configured mode, then for each root prepares the canvas, filters
   * out excluded entries and draws the rest; only the first root is drawn with the index == 0 flag
   * set.
   */
  private fun drawNonNative(bitmap: Bitmap, canvas: Canvas, infoMap: Map<Int, List<RenderEntry>>) {
    val mode = handler.config.renderingMode()
    val nonNativeHandler: NonNativeRenderer =
      when (mode) {
        "wireframe", "simplified_wireframe" -> ServiceLocator.wireframeRenderer
        "blueprint" -> ServiceLocator.blueprintRenderer
        "icon_blueprint" -> ServiceLocator.iconBlueprintRenderer
        else -> throw Exception("Cannot obtain non native handler for \"$mode\" rendering mode")
      }
    roots.forEachIndexed { index, root ->
      CanvasUtils.prepareForRoot(root, canvas)
      val entries = infoMap[root.hashCode()]
      if (entries != null) {
        val filter = nonNativeHandler.viewFilter()
        val excludedEntries = ArrayList<RenderEntry>()
        val excludedParentIds = ArrayList<String>()
        // Entries below an excluded parent are excluded as well
        for (entry in entries) {
          val renderItem = entry.renderItem
          if (excludedParentIds.any { it == renderItem.parentId }) {
            excludedEntries.add(entry)
            excludedParentIds.add(renderItem.id)
          } else if (filter.excludesView(renderItem.view)) {
            excludedEntries.add(entry)
          } else if (filter.excludesChildren(renderItem.view)) {
            excludedParentIds.add(renderItem.id)
          }
        }
        // The copy leaves the map's lists untouched, so the same entries can still serve debug
        // data.
        val remainingEntries = entries.toMutableList()
        remainingEntries.removeAll(excludedEntries)
        nonNativeHandler.draw(bitmap, canvas, index == 0, remainingEntries)
      }
    }
  }
}
