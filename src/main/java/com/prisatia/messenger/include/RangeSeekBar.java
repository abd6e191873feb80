package com.prisatia.messenger.include;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.prisatia.messenger.R;

/**
 * The two-thumb bar of the video trim screen: it selects a range between an absolute minimum and
 * maximum. Dragging a thumb moves the selected minimum or maximum, the minimum never past the
 * maximum, and tells the listener each change.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private enum Thumb { MIN, MAX }

	// Kept for its number type; the values are computed as doubles.
	private final T absoluteMinValue;
	private final double absoluteMin, absoluteMax;
	// The selected values as fractions of the bar, 0 at the absolute minimum, 1 at the maximum.
	private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
	private final Bitmap thumbImage, thumbPressedImage;
	private final float thumbHalfWidth, thumbHalfHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Thumb pressedThumb = null;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
		thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
		thumbHalfWidth = 0.5f * thumbImage.getWidth();
		thumbHalfHeight = 0.5f * thumbImage.getHeight();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = thumbImage.getHeight();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = 0.5f * getHeight();
		paint.setStrokeWidth(6);
		paint.setColor(Color.GRAY);
		canvas.drawLine(thumbHalfWidth, centerY, getWidth() - thumbHalfWidth, centerY, paint);
		// The selected range is drawn over the whole line in another colour.
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawLine(normalizedToScreen(normalizedMinValue), centerY, normalizedToScreen(normalizedMaxValue), centerY, paint);
		drawThumb(normalizedToScreen(normalizedMinValue), pressedThumb == Thumb.MIN, canvas);
		drawThumb(normalizedToScreen(normalizedMaxValue), pressedThumb == Thumb.MAX, canvas);
	}

	private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord - thumbHalfWidth,
				0.5f * getHeight() - thumbHalfHeight, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = evalPressedThumb(event.getX());
			if (pressedThumb == null) {
				return super.onTouchEvent(event);
			}
			setPressed(true);
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = null;
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	/** The thumb under the touch, or null. Of two overlapping thumbs, the one free to move there. */
	private Thumb evalPressedThumb(float touchX) {
		boolean minThumbPressed = Math.abs(touchX - normalizedToScreen(normalizedMinValue)) <= thumbHalfWidth;
		boolean maxThumbPressed = Math.abs(touchX - normalizedToScreen(normalizedMaxValue)) <= thumbHalfWidth;
		if (minThumbPressed && maxThumbPressed) {
			// At the right end only the minimum can move, at the left end only the maximum.
			return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
		} else if (minThumbPressed) {
			return Thumb.MIN;
		} else if (maxThumbPressed) {
			return Thumb.MAX;
		}
		return null;
	}

	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		if (pressedThumb == Thumb.MIN) {
			value = Math.min(value, normalizedMaxValue);
			if (value == normalizedMinValue) {
				return;
			}
			normalizedMinValue = value;
		} else {
			value = Math.max(value, normalizedMinValue);
			if (value == normalizedMaxValue) {
				return;
			}
			normalizedMaxValue = value;
		}
		invalidate();
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMinValue), normalizedToValue(normalizedMaxValue));
		}
	}

	private float normalizedToScreen(double normalizedCoord) {
		return (float) (thumbHalfWidth + normalizedCoord * (getWidth() - 2 * thumbHalfWidth));
	}

	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		if (width <= 2 * thumbHalfWidth) {
			return 0d;
		}
		double result = (screenCoord - thumbHalfWidth) / (width - 2 * thumbHalfWidth);
		return Math.min(1d, Math.max(0d, result));
	}

	/** The value at a fraction of the bar, in the number type the bar was made with. */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (absoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) v);
		} else if (absoluteMinValue instanceof Short) {
			return (T) Short.valueOf((short) Math.round(v));
		} else if (absoluteMinValue instanceof Byte) {
			return (T) Byte.valueOf((byte) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}
}
