/*
 * An image view with rounded corners. After the image is drawn, onDraw paints an inverse-filled
 * path using DST_OUT, which erases the pixels outside a rounded rectangle. The radius comes from
 * the cornerRadius attribute, and the path is rebuilt whenever the size or the radius changes.
 */
package com.valdanor.tormero.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.valdanor.tormero.uikit.R;

public class RoundCornerImageView extends AppCompatImageView {

  /**
   * DST_OUT clears the image pixels under the drawn path; the path is inverse-filled, so it covers
   * only the area outside the rounded rectangle, which produces the rounded corners.
   */
  public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public float cornerRadius;//圆角半径

  public Path clipPath = new Path();

  public RoundCornerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(attrs);
  }

  public final void initAttributes(AttributeSet attrs) {
    // Ten dp converted to pixels and truncated: at density 3.0 this gives 30.
    int defaultRadius = (int) (getResources().getDisplayMetrics().density * 10);
    if (attrs != null) {

      TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
      if (typedArray != null) {
        // The attribute falls back to 0, which means square corners, when the layout omits it; the
        // 10 dp default applies only when no attributes are passed.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_cornerRadius, 0);
        typedArray.recycle();
      } else {
        cornerRadius = defaultRadius;
      }
    } else {
      cornerRadius = defaultRadius;
    }

    //关键是这一行
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    // Its own layer lets DST_OUT erase only this view's pixels, so the corners show what lies
    // behind it.
    setLayerType(View.LAYER_TYPE_HARDWARE, null);

    // Width and height are still 0 during construction; onSizeChanged rebuilds the path once the
    // real size is known.
    buildPath();
  }

  public final void buildPath() {
    float width = getWidth();
    float height = getHeight();

    clipPath.reset();
    clipPath.setFillType(Path.FillType.INVERSE_WINDING);
    // Traced clockwise, each arc is a quarter circle in a 2r square at one corner; with r = 10 on
    // a 100x60 view the squares are (0,0,20,20), (80,0,100,20), (80,40,100,60) and (0,40,20,60).
    clipPath.moveTo(0, cornerRadius * 2);
    clipPath.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), 180, 90);
    clipPath.lineTo(width - cornerRadius * 2, 0);
    clipPath.arcTo(new RectF(width - 2 * cornerRadius, 0, width, cornerRadius * 2), 270, 90);
    clipPath.lineTo(width, height - 2 * cornerRadius);
    clipPath.arcTo(new RectF(width - 2 * cornerRadius, height - 2 * cornerRadius, width, height), 0, 90);
    clipPath.lineTo(cornerRadius * 2, height);
    clipPath.arcTo(new RectF(0, height - 2 * cornerRadius, 2 * cornerRadius, height), 90, 90);
    clipPath.lineTo(0, cornerRadius * 2);
    clipPath.close();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawPath(clipPath, paint);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    buildPath();
  }

  public void setCornerRadius(float radius) {
    this.cornerRadius = radius;
    buildPath();
    // postInvalidate schedules the redraw, so this setter also works off the UI thread.
    postInvalidate();
  }
}
