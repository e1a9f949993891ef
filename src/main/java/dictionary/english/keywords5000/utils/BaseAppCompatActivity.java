/*
 * Base AppCompat activity that turns ResultCallback results into string hooks that subclasses
 * override. It also hides the soft keyboard when a touch ends outside a focused EditText. On every
 * start it creates an AuthTokenManager to ensure an access token, then applies full-screen mode on
 * older Android versions. It also offers a timestamp formatted in a fixed time zone.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import dictionary.english.keywords5000.data.AuthTokenManager;
import dictionary.english.keywords5000.data.ResultCallback;

public class BaseAppCompatActivity extends android.support.v7.app.AppCompatActivity implements ResultCallback {
    /**
     * Empty hook; subclasses override it to receive the String passed to onSuccess.
     */
    public void onSuccessText(String text) {

    }

    public void onFailureText(String text) {

    }

    @Override
    public void onSuccess(Object object) {
        // The callback object must be a String, and any other type throws ClassCastException here.
        // The same applies in onError.
        String text = (String) object;
        onSuccessText(text);

    }

    @Override
    public void onError(Object object) {
        String text = (String) object;
        onFailureText(text);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            // Focus is read before dispatch, so the keyboard check runs only when an EditText held
            // focus as the touch arrived.
            View view = getCurrentFocus();
            ret = super.dispatchTouchEvent(event);

            if (view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);

                // This converts the raw screen point into the view's parent coordinates. With raw
                // x 500, left 40 and on-screen x 60, it gives 480, which is then compared against
                // the left and right edges.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];


                // Hide the keyboard when a touch ends outside the focused field
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom()))

                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }

        } catch (Exception e) {
            // Any exception during dispatch or keyboard handling is logged, and the event is
            // reported as consumed.
            e.printStackTrace();
            ret = true;
        }

        return ret;

    }

    public String formatTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The zone is fixed, so the result does not follow the device's zone setting. A new
        // SimpleDateFormat is built on each call, so no formatter is shared between calls.
        String localZoneKey = "Asia/Ho_Chi_Minh";
        TimeZone timeZone = TimeZone.getTimeZone(localZoneKey);
        formatter.setTimeZone(timeZone);

        java.util.Date date = new java.util.Date();
        return formatter.format(date);
    }

    /**
     * This field is package-private and is replaced with a new manager on every onStart.
     */
    AuthTokenManager loader;

    @Override
    protected void onStart() {
        try {
            super.onStart();
            loader = new AuthTokenManager(BaseAppCompatActivity.this);
            // Exceptions from token setup are logged so that the full-screen step below still
            // runs.
            loader.ensureAccessToken(BaseAppCompatActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.setFullScreen(this);
    }
}
