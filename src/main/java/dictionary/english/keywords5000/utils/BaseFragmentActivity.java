/*
 * Same base behaviour as the AppCompat version, but on FragmentActivity. ResultCallback results
 * are cast to String and forwarded to the onSuccessText and onFailureText hooks. A touch that ends
 * outside a focused EditText hides the keyboard. Each onStart ensures an access token and then
 * applies full-screen mode on older versions.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import dictionary.english.keywords5000.data.AuthTokenManager;
import dictionary.english.keywords5000.data.ResultCallback;

public class BaseFragmentActivity extends android.support.v4.app.FragmentActivity implements ResultCallback {
    public void onSuccessText(String text) {

    }

    public void onFailureText(String text) {

    }

    @Override
    public void onSuccess(Object object) {
        // The result must be a String; any other type throws ClassCastException, and the same
        // holds in onError.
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
            View view = getCurrentFocus();
            ret = super.dispatchTouchEvent(event);
            // The focus taken before dispatch decides whether the keyboard check runs at all.
            if (view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Raw screen coordinates are shifted by the view's left and top minus its
                // on-screen position to get parent coordinates for the bounds test.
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
            e.printStackTrace();
            // On any exception the event is reported as consumed after logging.
            ret = true;
        }
        return ret;
    }

    AuthTokenManager loader;

    @Override
    protected void onStart() {
        try {
            super.onStart();
            loader = new AuthTokenManager(BaseFragmentActivity.this);
            // A new token manager is created on each start; its failures are logged so full-screen
            // setup still happens.
            loader.ensureAccessToken(BaseFragmentActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.setFullScreen(this);
    }
}
