/*
 * Draws a GIF, read from a file path, scaled uniformly to fit a width and height given by the
 * caller and centered in the view. setImageResource decodes the file with Movie and falls back to
 * a single Bitmap only when Movie returns null. Measuring and drawing use the same scale, so the
 * view's size and the drawn image agree. While a Movie is present, each onDraw requests another
 * draw, which loops the animation by elapsed time.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a GIF file scaled to fit the screen. It plays the file with Movie where that decodes it,
 * and shows the first frame otherwise.
 */
public class GifView extends View {

	private Movie mMovie;
	private Bitmap mBitmap;
	private long mMovieStart;
	private int screen_W;
	private int screen_H;
	private Activity mActivity;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie.draw is not supported on hardware-accelerated canvases on many Android versions,
		// so the view draws in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setImageResource(String gifFile, int screenW, int screenH) {
		screen_W = screenW;
		screen_H = screenH;
		mMovie = Movie.decodeFile(gifFile);
		// Afterwards at most one of mMovie and mBitmap is non-null; if both decoders fail, both
		// are null and the size helpers report 0.
		mBitmap = mMovie == null ? BitmapFactory.decodeFile(gifFile) : null;
		// Resetting the start makes the next onDraw play the new file from time 0.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screenW) {
		// An unchanged value skips the relayout.
		if (screen_W == screenW)
			return;
		screen_W = screenW;
		requestLayout();
	}

	public void setScreen_H(int screenH) {
		if (screen_H == screenH)
			return;
		screen_H = screenH;
		requestLayout();
	}

	private int imageWidth() {
		return mMovie != null ? mMovie.width() : mBitmap != null ? mBitmap.getWidth() : 0;
	}

	private int imageHeight() {
		return mMovie != null ? mMovie.height() : mBitmap != null ? mBitmap.getHeight() : 0;
	}

	/**
	 * Fits the image to screen_W, then shrinks it further if the height would pass screen_H. For
	 * example, a 200x100 image on a 400x100 screen gets 2.0 from the width, but 100 * 2 = 200 >
	 * 100, so the scale drops to 1.0. A zero image size or zero screen_W leaves the image
	 * unscaled, and a screen_H of 0 or less sets no height limit.
	 */
	private float scale() {
		if (imageWidth() == 0 || imageHeight() == 0 || screen_W == 0) {
			return 1f;
		}
		float scale = (float) screen_W / imageWidth();
		if (screen_H > 0 && imageHeight() * scale > screen_H) {
			scale = (float) screen_H / imageHeight();
		}
		return scale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float scale = scale();
		setMeasuredDimension(resolveSize((int) (imageWidth() * scale), widthMeasureSpec),
				resolveSize((int) (imageHeight() * scale), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = scale();
		canvas.save();
		// Centers the scaled image in the view's actual bounds, which can differ from the measured
		// size when the parent constrains it.
		canvas.translate((getWidth() - imageWidth() * scale) / 2, (getHeight() - imageHeight() * scale) / 2);
		canvas.scale(scale, scale);
		if (mMovie != null) {
			long now = SystemClock.uptimeMillis();
			// The first frame after a new file sets the time base.
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			// A zero duration, as with a single-frame GIF, falls back to 1000 ms so the modulo
			// never divides by zero.
			int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
			mMovie.setTime((int) ((now - mMovieStart) % duration));
			mMovie.draw(canvas, 0, 0);
			// Schedules the next frame, so a Movie keeps redrawing for as long as it is shown.
			invalidate();
		} else if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		canvas.restore();
	}
}
