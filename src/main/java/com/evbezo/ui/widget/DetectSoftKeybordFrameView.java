package com.evbezo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DetectSoftKeybordFrameView extends FrameLayout
{

  private boolean isKeybordHidden                       = true;
  private OnKeybordHiddenListener mKeybordHiddenListener = null;

  public DetectSoftKeybordFrameView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public DetectSoftKeybordFrameView(Context context)
  {
    super(context);
  }

  /**
   * Estiamte keyboard states. Because of keyboard show and hide will make a
   * onMeasure called.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Get the size of window that this view should be
    int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);

    // Get the real height of current window
    int actualHeight = getHeight();

    // Before the first layout there is no height to compare with. The keyboard is shown while
    // the window is shorter than the laid out view.
    if (actualHeight != 0 && actualHeight != proposedHeight)
    {
      isKeybordHidden = proposedHeight > actualHeight;

      if (mKeybordHiddenListener != null)
        mKeybordHiddenListener.onKeyboardUpdated(isKeybordHidden);

    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }
  /**
   * Set virtual keyboard hidden listener.
   */
  public void setKeybordHiddenListener(OnKeybordHiddenListener listener)
  {
    mKeybordHiddenListener = listener;
  }

  /**
   * virtual keyboard hidden listener interface.
   */
  public interface OnKeybordHiddenListener
  {
    public void onKeyboardUpdated(boolean result);
  }

}
