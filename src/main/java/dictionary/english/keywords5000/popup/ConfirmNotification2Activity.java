/*
 * A small fixed-size dialog shows a title, description and OK label taken from the launching
 * intent, then reports the user's choice back with result code 1456. onCreate reads the extras and
 * keeps the incoming "TYPE" in a static field. onClick writes "STATUS" and that type into the
 * launching intent before finishing. onStop writes a CANCEL result tagged "AC" over any result set
 * earlier.
 */
package dictionary.english.keywords5000.popup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import dictionary.english.keywords5000.R;

public class ConfirmNotification2Activity extends AppCompatActivity implements View.OnClickListener {
    TextView cancelView;
    TextView okView;
    TextView titleView;
    TextView descriptionView;

    /**
     * Static, so one value is shared by every instance. onCreate overwrites it on each launch, and
     * it is null when the launching intent has no "TYPE" extra.
     */
    public static String notificationType;

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId())
        {
            case R.id.tvCancel:
                // getIntent returns the intent that started this activity, so the result carries
                // all the original extras plus "STATUS", and "TYPE" replaces the incoming one.
                it = getIntent();
                it.putExtra("STATUS", "CANCEL");
                it.putExtra("TYPE", notificationType);
                // Every result set in this package uses the code 1456, so the two buttons are told
                // apart only by "STATUS".
                setResult(1456, it);
                finish();
                break;
            case R.id.tvOk:
                it = getIntent();
                it.putExtra("STATUS", "OK");
                it.putExtra("TYPE", notificationType);
                setResult(1456, it);
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Uses the fixed type "AC" rather than notificationType, and overwrites any result a
        // button set earlier.
        Intent it = getIntent();
        it.putExtra("STATUS", "CANCEL");
        it.putExtra("TYPE", "AC");
        setResult(1456, it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_2);

        // Converts dp to pixels with the system density. For example, at density 2.0 the window is
        // 560 by 320 pixels.
        int WIDTH = (int) (280 * Resources.getSystem().getDisplayMetrics().density);
        int HEIGHT = (int) (160 * Resources.getSystem().getDisplayMetrics().density);
        getWindow().setLayout(WIDTH, HEIGHT);

        cancelView = (TextView) this.findViewById(R.id.tvCancel);
        okView     = (TextView) this.findViewById(R.id.tvOk);
        titleView  = (TextView) this.findViewById(R.id.tvTitle);
        descriptionView = (TextView) this.findViewById(R.id.tvDescription);

        cancelView.setOnClickListener(this);
        okView    .setOnClickListener(this);

        String title = getIntent().getStringExtra("TITLE");
        titleView.setText(title);

        String description = getIntent().getStringExtra("DESCRIPTION");
        descriptionView.setText(description);

        String buttonOk = getIntent().getStringExtra("BTN_OK");
        okView.setText(buttonOk);

        // The empty string is replaced at once by getStringExtra, which returns null when "TYPE"
        // is absent.
        notificationType = "";
        notificationType = getIntent().getStringExtra("TYPE");
    }

}
