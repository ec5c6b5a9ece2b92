/*
 * Stretches a header ImageView while a touch drag overscrolls the list at its top, and restores it
 * when the touch ends. setParallaxImageView must come first, then setViewsBounds, which fixes
 * normalHeight once and derives maxHeight from it. overScrollBy feeds each pull into the image's
 * height up to maxHeight, and onTouchEvent snaps it back on up or cancel. Heights are read and
 * written through the image's layout params, so each change shows on the next layout pass.
 */
package utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image grows while the list is pulled down past its top, up to a
 * greatest height, and settles back to its normal height when the finger lifts.
 */
public class ParallaxScollListView extends ListView {

	private ImageView imageView;
	/**
	 * Zero means no height was found yet; while it stays zero, overScrollBy and onTouchEvent leave
	 * the image alone.
	 */
	private int normalHeight = 0;
	private int maxHeight = 0;

	public ParallaxScollListView(Context context) {
		super(context);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParallaxImageView(ImageView view) {
		imageView = view;
	}

	/**
	 * The normal height is taken once, from the image's measured height or else its layout height;
	 * the greatest height is ratio times that. Until the image has a height nothing stretches.
	 */
	public void setViewsBounds(double ratio) {
		if (imageView == null) { return; }
		if (normalHeight <= 0) {
			normalHeight = imageView.getHeight();
			if (normalHeight <= 0 && imageView.getLayoutParams() != null) {
				normalHeight = imageView.getLayoutParams().height;
			}
		}
		// maxHeight is recomputed on every call, but normalHeight is not: with a normal height of
		// 200, ratio 1.5 gives 300.
		maxHeight = (int) (normalHeight * ratio);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY at the top is a pull downward; it goes into the image's height.
		if (imageView != null && normalHeight > 0 && isTouchEvent && deltaY < 0 && imageHeight() < maxHeight) {
			// deltaY is negative, so subtracting it grows the image: height 200 with deltaY -30
			// becomes 230, and Math.min holds it at maxHeight.
			setImageHeight(Math.min(maxHeight, imageHeight() - deltaY));
			// Skipping the super call spends the pull on the image instead of on the list's own
			// overscroll.
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& imageView != null && normalHeight > 0 && imageHeight() > normalHeight) {
			setImageHeight(normalHeight);
		}
		// The event still reaches ListView after the reset, so scrolling and taps go on as usual.
		return super.onTouchEvent(ev);
	}

	/**
	 * The height last set, which is ahead of getHeight() until the next layout pass.
	 */
	private int imageHeight() {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so only an explicit height is taken from the
		// params; otherwise the measured height is used.
		return lp != null && lp.height > 0 ? lp.height : imageView.getHeight();
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		if (lp == null) {
			// An image with no params gets a new set with MATCH_PARENT width.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		imageView.setLayoutParams(lp);
	}
}
