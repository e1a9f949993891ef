/*
 * A fixed-size message dialog shows the "DESCRIPTION" extra and closes when OK is pressed. It sets
 * no result, so a caller that started it for a result gets the default RESULT_CANCELED with no
 * data.
 */
package dictionary.english.keywords5000.popup;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dictionary.english.keywords5000.R;

public class NotificationActivity extends AppCompatActivity {
    Button okButton;
    TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Same 250 by 190 dp window as ConfirmNotificationActivity, scaled by the system density.
        int WIDTH = (int) (250 * Resources.getSystem().getDisplayMetrics().density);
        int HEIGHT = (int) (190 * Resources.getSystem().getDisplayMetrics().density);
        getWindow().setLayout(WIDTH, HEIGHT);

        okButton = (Button) this.findViewById(R.id.btnOk);
        descriptionView = (TextView) this.findViewById(R.id.tvDescription);

        String description = getIntent().getStringExtra("DESCRIPTION");
        descriptionView.setText(description);

        // Sự kiện
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the activity returns no extras.
                NotificationActivity.this.finish();
            }
        });
    }
}
