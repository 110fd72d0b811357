package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with an enforced aspect ratio for its size
 */
class AspectRelativeLayout extends RelativeLayout {
  public AspectRatioHelper aspectHolder;
  public int resizeDimension;
  public boolean disableAspect;

  public AspectRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    aspectHolder = new AspectRatioHelper();
    resizeDimension = 2;
    disableAspect = false;
  }

  /**
   * Sets the aspect ratio from a width and a height.
   *
   * @param width  The width of the shown picture.
   * @param height The height of the shown picture.
   */
  public void setAspectRatioFromSize(int width, int height) {
    aspectHolder.aspectRatio = (double) width / (double) height;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (!disableAspect) {
      int dim = resizeDimension;
      int inWidthSize = MeasureSpec.getSize(widthMeasureSpec);
      int inHeightSize = MeasureSpec.getSize(heightMeasureSpec);
      // 3: choose the dimension to fit from the available space
      if (dim == 3) {
        double lRatio = AspectRatioHelper.computeRatio(inWidthSize, inHeightSize);
        if (lRatio > aspectHolder.aspectRatio) {
          dim = 1;
        } else {
          dim = 2;
        }
      }
      switch (dim) {
        case 1: // width follows height
          super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((double) inHeightSize *
              aspectHolder.aspectRatio), MeasureSpec.EXACTLY), heightMeasureSpec);
          break;
        case 2: // height follows width
          super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ((double) inWidthSize
              / aspectHolder.aspectRatio), MeasureSpec.EXACTLY));
          break;
      }
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setAspectRatio(double aspect) {
    aspectHolder.aspectRatio = aspect;
  }

  public void setDisableAspect(boolean disable) {
    disableAspect = disable;
  }

  public void setResizeDimension(int dim) {
    resizeDimension = dim;
  }
}
