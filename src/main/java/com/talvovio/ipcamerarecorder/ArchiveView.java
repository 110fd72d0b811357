/*
 * Draws one day of recordings as a timeline with one horizontal row per channel, hour labels and
 * ticks, finer dashed grid lines when zoomed in, triangle markers at event times and a vertical
 * line at the playback position. The visible window viewBegin..viewEnd lies inside
 * dayStart..dayEnd and is mapped to pixels of timelineRect by timeToX and xToTime. setDay must run
 * before anything with channels is drawn or touched, since both conversions divide by the window
 * length. onMeasure sets the row and label sizes, and onDraw builds the rectangles and paints on
 * its first pass with a nonzero timeline width. Touches go to a scale detector and a gesture
 * detector built around this view, and setPosition shifts the window to keep the position in view.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.talvovio.cameracloud.R;

import java.util.ArrayList;
import java.util.Date;

public class ArchiveView extends View {
  public Placeholder listener = null;
  /**
   * Visible time window in epoch milliseconds; its length is the divisor of every time-to-pixel
   * conversion, so it must stay positive.
   */
  public long viewBegin, viewEnd;
  /**
   * Bounds of the selected day set by setDay; hour labels and ticks are counted from dayStart and
   * recording bars are clipped to this range.
   */
  public long dayStart, dayEnd;
  public Paint backgroundPaint, hourTextPaint, nameTextPaint, hourTickPaint, positionPaint,
      hourDashPaint, fiveMinuteDashPaint, minuteDashPaint, recordingPaint, eventPaint;
  public int rowHeight;
  public int labelHeight;
  public int nameWidth;
  public Rect paddedRect; // Drawable area with padding removed
  public Rect timelineRect; // Drawable area without space for name of channel on the left
  /**
   * One row per entry, drawn top to bottom in list order; an empty list makes onDraw draw nothing
   * and onMeasure give only the label strip and margin as height.
   */
  public ArrayList<ArchiveEntry> channels = new ArrayList<>();
  /**
   * Set again on configuration change so the next draw rebuilds rectangles and paints for the new
   * size.
   */
  public boolean needsLayout = true;
  public boolean dragging = false;
  public boolean scrolling = false;
  /**
   * Fraction of the visible window under the finger while dragging, 0 at viewBegin and 1 at
   * viewEnd.
   */
  public float scrollFraction;
  public static final int NONE = 0;
  public GestureDetectorCompat gestureDetector;
  public ScaleGestureDetector scaleDetector;
  public final Handler handler = new Handler();

  /**
   * Playback time in epoch milliseconds, drawn as the vertical position line.
   */
  public long position;
  /**
   * Reused for each row in onDraw so a frame allocates no row rectangles.
   */
  public Rect tempRect = new Rect();

  /** Convert dp to px. */
  public static float dpToPx(Context context, float dp) {
    // For example 30 dp at density 2.0 gives 60 px.
    return dp * context.getResources().getDisplayMetrics().density;
  }

  /** Convert draw coordinate to time. */
  long xToTime(float x) {
    long timeRange = viewEnd - viewBegin;
    // The pixel offset is truncated to a long first, then multiplied by the window length and
    // divided by the width; e.g. a 24-hour window (86400000 ms) on a 1000 px timeline maps x =
    // left + 250 to viewBegin + 21600000, six hours in.
    return viewBegin + timeRange * ((long) (x - timelineRect.left)) / timelineRect.width();
  }

  /** Convert time to draw coordinate. */
  float timeToX(long time) {
    // The product is computed in long before dividing, so it cannot overflow int; for the same
    // window viewBegin + 6 h gives left + 250, and times outside the window give x outside the
    // rectangle.
    return timelineRect.left + timelineRect.width() * (time - viewBegin) / (viewEnd - viewBegin);
  }

  /** Get playback position. */
  public long getPosition() {
    return position;
  }

  public long getViewBegin() {
    return viewBegin;
  }

  public long getViewEnd() {
    return viewEnd;
  }

  public ArchiveView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, CameraAttrIds.attrIds, 0, 0);
    a.recycle();

    // Create a gesture detector
    gestureDetector = new GestureDetectorCompat(getContext(), new ArchiveViewGestureListener(this));

    // 捏合缩放
    scaleDetector = new ScaleGestureDetector(getContext(), new ArchiveScaleListener(this));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    needsLayout = true;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Without channels nothing is laid out or drawn, so timelineRect is never read before it
    // exists.
    if (channels.size() == 0) {
      return;
    }

    // Layout logic
    if (needsLayout && (channels.size() != 0)) {
      // Layout is done inside onDraw because it needs the measured size and the padding.
      int paddingLeft = getPaddingLeft();
      int paddingTop = getPaddingTop();
      int paddingRight = getPaddingRight();
      int paddingBottom = getPaddingBottom();

      int usableWidth = getWidth() - paddingLeft - paddingRight;
      int usableHeight = getHeight() - paddingTop - paddingBottom;

      paddedRect = new Rect(paddingLeft, paddingTop, paddingLeft + usableWidth,
          paddingTop + usableHeight);
      // A single channel gets only a 20 px left margin, because names are drawn only when there is
      // more than one channel.
      int nameColumnWidth = 20;
      if (channels.size() != 1) {
        nameColumnWidth = nameWidth;
      }
      // Leaves labelHeight at the top for hour labels and 20 px on the right and bottom, the same
      // 20 px that onMeasure adds to the height.
      timelineRect = new Rect(paddedRect.left + nameColumnWidth, paddedRect.top + labelHeight,
          paddedRect.right - 20, paddedRect.bottom - 20);

      // With a zero width needsLayout stays set, so the next draw tries the layout again.
      if (timelineRect.width() != 0) {
        // Create paints
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserBackground));

        hourTextPaint = new Paint();
        // Text is a third of rowHeight, which onMeasure sets.
        hourTextPaint.setTextSize(rowHeight / 3);
        hourTextPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserText));

        nameTextPaint = new Paint();
        nameTextPaint.setTextSize(rowHeight / 3);
        nameTextPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserText));

        hourTickPaint = new Paint();
        hourTickPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserHourLine));
        hourTickPaint.setStrokeWidth(2);

        hourDashPaint = new Paint();
        hourDashPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserHourLine));
        hourDashPaint.setStyle(Paint.Style.STROKE);
        hourDashPaint.setPathEffect(new DashPathEffect(new float[] {
            10, 20 }, 0));

        fiveMinuteDashPaint = new Paint();
        fiveMinuteDashPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserHourLine));
        fiveMinuteDashPaint.setStyle(Paint.Style.STROKE);
        fiveMinuteDashPaint.setPathEffect(new DashPathEffect(new float[] {
            5, 20 }, 0));

        minuteDashPaint = new Paint();
        minuteDashPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserHourLine));
        minuteDashPaint.setStyle(Paint.Style.STROKE);
        minuteDashPaint.setPathEffect(new DashPathEffect(new float[] {
            2, 20 }, 0));

        recordingPaint = new Paint();
        recordingPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserRecording));

        eventPaint = new Paint();
        eventPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserEvent));
        eventPaint.setStrokeWidth(5);

        positionPaint = new Paint();
        positionPaint.setColor(ContextCompat.getColor(getContext(),
            R.color.colorArchiveBrowserPosition));
        positionPaint.setStrokeWidth(4);

        needsLayout = false;
      }
    }

    if (channels.size() > 1) {
      for (int index = 0; index < channels.size(); ++index) {
        if (index < IpCameraRecorderApp.cameras.size()) {
          // The name comes from the app's camera list by row index, not from the channel entry, so
          // rows beyond that list get no name.
          int chanCenter = timelineRect.top + rowHeight * index + rowHeight / 2;
          String chanName = IpCameraRecorderApp.cameras.get(index).name;
          // The baseline is the row centre plus half the text height, which centres the text
          // vertically in the row.
          canvas.drawText(chanName, paddedRect.left + 10, chanCenter + Math.abs(
                  getTextBounds(chanName, nameTextPaint).height()) / 2,
                  nameTextPaint);
        }
      }
    }

    for (int hour = 0; hour <= 24; ++hour) {
      int intHour = (int) timeToX(dayStart + hour * 3600000L);
      // && binds tighter than ||, so a label shows when its x is inside the timeline or, for hour
      // 24, when the window reaches dayEnd; Rect.contains excludes the right edge, which is why
      // hour 24 needs its own case.
      if (timelineRect.contains(intHour, timelineRect.top) || (hour == 24) &&
              (dayEnd == viewEnd)) {
        String hourText = Integer.toString(hour);
        canvas.drawText(hourText, intHour - Math.abs(getTextBounds(hourText, hourTextPaint).width()) /
                2, timelineRect.top - 10, hourTextPaint);
      }
    }

    // The right edge of a Rect is exclusive, so the clip is widened by one pixel to keep a line
    // exactly at the edge, such as the hour-24 tick, visible; the clip is not undone, which is why
    // names and labels are drawn before this point.
    ++timelineRect.right;
    canvas.clipRect(timelineRect);
    --timelineRect.right;
    for (int chanNum = 0; chanNum < channels.size(); ++chanNum) {
      ArchiveEntry chan = channels.get(chanNum);
      tempRect.set(timelineRect.left, timelineRect.top + chanNum * rowHeight,
              timelineRect.right, timelineRect.top + rowHeight * (chanNum + 1));
      // Bars take the middle three fifths of the row; the gap above holds the event triangles.
      tempRect.top += rowHeight / 5;
      tempRect.bottom -= rowHeight / 5;
      Recording[] recordings = chan.recordings;
      // Rows whose recordings array is null get no background, no bars and no position line.
      if (recordings != null) {
        canvas.drawRect(tempRect, backgroundPaint);
        for (int index = 0; index < recordings.length; ++index) {
          // drawStart and drawEnd are clamped to the day, with 0 marking no overlap: a recording
          // from 23:30 the day before to 00:15 gets drawStart = dayStart and drawEnd = its stop,
          // while one wholly on another day keeps a 0 and is skipped.
          long drawStart = 0;
          if ((recordings[index].start < dayStart) && (recordings[index].stop > dayStart)) {
            drawStart = dayStart;
          }
          if ((recordings[index].start >= dayStart) && (recordings[index].start < dayEnd)) {
            drawStart = recordings[index].start;
          }
          long drawEnd = 0;
          if ((recordings[index].stop > dayEnd) && (recordings[index].start < dayEnd)) {
            drawEnd = dayEnd;
          }
          if ((recordings[index].stop < dayEnd) && (recordings[index].stop > dayStart)) {
            drawEnd = recordings[index].stop;
          }
          if ((drawStart != 0) && (drawEnd != 0)) {
            // Widened by 2 px on each side so very short recordings stay visible.
            canvas.drawRect(timeToX(drawStart) - 2, tempRect.top, timeToX(drawEnd) + 2,
                    tempRect.bottom, recordingPaint);
          }

          // Draw event
          if (recordings[index].eventTime >= dayStart && recordings[index].eventTime < dayEnd) {
            // A marker is drawn for any event time within the day, even when its recording bar was
            // skipped.
            long eventTime = recordings[index].eventTime;
            // Create a shape for the triangle
            Path orangeTriangle = new Path();
            orangeTriangle.setFillType(Path.FillType.EVEN_ODD);
            // The tip sits on the bar top and the base is rowHeight / 5 above it, 2 * (rowHeight /
            // 8) wide; with rowHeight 60 that is 14 px wide and 12 px tall.
            orangeTriangle.moveTo(timeToX(eventTime), tempRect.top);
            orangeTriangle.lineTo(timeToX(eventTime) - rowHeight / 8, tempRect.top - rowHeight / 5);
            orangeTriangle.lineTo(timeToX(eventTime) + rowHeight / 8, tempRect.top - rowHeight / 5);
            orangeTriangle.close();
            canvas.drawPath(orangeTriangle, eventPaint);
          }
        }

        // Position line
        float positionX = timeToX(position);
        // Drawn once per row that has recordings, each time over the full timeline height.
        canvas.drawLine(positionX, timelineRect.top, positionX, timelineRect.bottom,
            positionPaint);
      }
    }
    // Finer grid lines once less than six hours are in view
    if (viewEnd - viewBegin < 21600000L) {
      long intervalDivisionMillis;
      // Under 10 minutes of view a line every minute, under 30 minutes every five minutes,
      // otherwise every 15 minutes.
      if (viewEnd - viewBegin < 600000L) {
        intervalDivisionMillis = 60000L;
      } else if (viewEnd - viewBegin < 1800000L) {
        intervalDivisionMillis = 300000L;
      } else {
        intervalDivisionMillis = 900000L;
      }
      // Lines fall on multiples of the interval counted from the epoch; e.g. with 900000 ms and
      // viewBegin 2700450000 the first line is at 2700900000, and the loop stops at the last
      // multiple not after viewEnd.
      long firstDivisionAfterViewBegin = ((long) Math.ceil(viewBegin /
              (double) intervalDivisionMillis)) * intervalDivisionMillis;
      long lastDivisionBeforeViewEnd = ((long) Math.floor(viewEnd /
              (double) intervalDivisionMillis)) * intervalDivisionMillis;
      for (long intervalTime = firstDivisionAfterViewBegin;
           intervalTime <= lastDivisionBeforeViewEnd;
           intervalTime += intervalDivisionMillis) {
        // Whole hours are skipped because the hour ticks drawn afterwards cover them.
        if (intervalTime % 3600000L != 0) {
          Paint intervalLinePaint = hourDashPaint;
          // Multiples of five minutes take the five-minute dash, other whole minutes the
          // one-minute dash.
          if (intervalTime % 300000L == 0) {
            intervalLinePaint = fiveMinuteDashPaint;
          } else if (intervalTime % 60000L == 0) {
            intervalLinePaint = minuteDashPaint;
          }
          int tickXDiff = (int) timeToX(intervalTime);
          canvas.drawLine(tickXDiff, timelineRect.top, tickXDiff, timelineRect.bottom,
              intervalLinePaint);
        }
      }
    }
    // Hour ticks come last so they lie over bars and grid lines; they start 10 px below the
    // timeline top, clear of the labels.
    for (int hour = 0; hour <= 24; ++hour) {
      int tickX = (int) timeToX(dayStart + hour * 3600000L);
      canvas.drawLine(tickX, timelineRect.top + 10, tickX, timelineRect.bottom, hourTickPaint);
    }
  }

  private Rect getTextBounds(String text, Paint paint) {
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    return bounds;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Recomputed on every measure from dp, so the sizes follow the current density.
    rowHeight = (int) dpToPx(getContext(), 30);
    labelHeight = (int) dpToPx(getContext(), 20);
    nameWidth = (int) dpToPx(getContext(), 70);
    // The parent's height spec is ignored and the height fits rows, label strip and 20 px margin
    // exactly; e.g. rowHeight 60, labelHeight 40 and three channels give 240 px.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(channels.size() *
            rowHeight + labelHeight + 20, MeasureSpec.EXACTLY));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = false;

    // Both detectors see every event, scale first, and the event counts as consumed when either
    // reports handling it.
    boolean sresult = scaleDetector.onTouchEvent(event);
    boolean gresult = gestureDetector.onTouchEvent(event);

    if (gresult || sresult) {
      result = true;
    }

    // While dragging, lifting the finger ends the drag and each move records the finger's place in
    // the window; a finger a quarter across the timeline gives 0.25.
    if (dragging) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          break;
        case MotionEvent.ACTION_UP:
          dragging = false;
          break;
        case MotionEvent.ACTION_MOVE:
          long timeOfPoint = xToTime(event.getX());
          scrollFraction = (float) (timeOfPoint - viewBegin) / (viewEnd - viewBegin);
          break;
      }
    }

    if (result) {
      return result;
    }

    // Events neither detector handled fall through to the default View handling.
    return super.onTouchEvent(event);
  }

  public void setPosition(long position) {
    this.position = position;
    long viewDiff = viewEnd - viewBegin;
    // A position before the window recentres the window on it with the same length, starting no
    // earlier than dayStart; with a 12:00–14:00 window, position 11:00 gives 10:00–12:00 and 00:30
    // gives 00:00–02:00.
    if (position < viewBegin) {
      viewBegin = position - viewDiff / 2;
      if (viewBegin < dayStart) {
        viewBegin = dayStart;
      }
      viewEnd = viewBegin + viewDiff;
    }
    // The same at the other end: the window is recentred on the position and ends no later than
    // dayEnd.
    if (position > viewEnd) {
      viewEnd = position + viewDiff / 2;
      if (viewEnd > dayEnd) {
        viewEnd = dayEnd;
      }
      viewBegin = viewEnd - viewDiff;
    }
    invalidate();
  }

  /**
   * Takes the day as epoch milliseconds.
   */
  public void setDay(long aDate) {
    setDay(new Date(aDate));
  }

  public void setDay(Date date) {
    // The window is reset to the whole day and the position to its start, so any zoom is lost when
    // the day changes.
    dayStart = AppUtils.startOfDay(date).getTime();
    dayEnd = AppUtils.endOfDay(date).getTime();
    viewBegin = dayStart;
    viewEnd = dayEnd;
    position = viewBegin;
    invalidate();
  }
}
