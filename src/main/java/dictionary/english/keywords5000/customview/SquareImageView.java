/*
 * An ImageView that forces its measured height to equal its measured width, so it lays out as a
 * square sized by the width its parent allows.
 */
package dictionary.english.keywords5000.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The superclass measure runs first so that getMeasuredWidth holds the width resolved from
		// the spec; the height from the spec is then replaced.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
