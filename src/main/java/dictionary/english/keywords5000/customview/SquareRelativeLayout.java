/*
 * A RelativeLayout that reports a square size, taking its measured height from the width it
 * resolves.
 */
package dictionary.english.keywords5000.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }
    
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only this layout's own size changes here. Its children were already measured by
        // super.onMeasure against the original height spec and are not measured again.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
