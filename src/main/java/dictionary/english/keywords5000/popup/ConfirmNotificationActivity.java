/*
 * A fixed-size confirm dialog shows a description from the launching intent, with OK and Cancel
 * buttons. Each button puts "TYPE" set to OK or CANCEL into the launching intent, sets result code
 * 1456 and finishes. ConfirmNotification2Activity reports the choice under "STATUS", but this
 * dialog reports it under "TYPE".
 */
package dictionary.english.keywords5000.popup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dictionary.english.keywords5000.R;

public class ConfirmNotificationActivity extends AppCompatActivity {
    Button okButton;
    Button cancelButton;
    TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_notification);

        // The window is 250 by 190 dp converted with the system density. For example, at density
        // 3.0 it is 750 by 570 pixels.
        int WIDTH = (int) (250 * Resources.getSystem().getDisplayMetrics().density);
        int HEIGHT = (int) (190 * Resources.getSystem().getDisplayMetrics().density);
        getWindow().setLayout(WIDTH, HEIGHT);

        cancelButton = (Button) this.findViewById(R.id.btnCancel);
        okButton = (Button) this.findViewById(R.id.btnOk);
        descriptionView = (TextView) this.findViewById(R.id.tvDescription);

        String description = getIntent().getStringExtra("DESCRIPTION");
        descriptionView.setText(description);

        // Sự kiện
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing the launching intent returns all of its extras, and the "TYPE" written
                // here replaces any incoming value.
                Intent intent = getIntent();
                intent.putExtra("TYPE", "OK");
                ConfirmNotificationActivity.this.setResult(1456, intent);
                ConfirmNotificationActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("TYPE", "CANCEL");
                ConfirmNotificationActivity.this.setResult(1456, intent);
                ConfirmNotificationActivity.this.finish();
            }
        });
    }
}
