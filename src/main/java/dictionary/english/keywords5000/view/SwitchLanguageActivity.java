/*
 * Shows a small layout holding two language-direction labels. The window is sized to fixed
 * density-independent dimensions converted to pixels.
 */
package dictionary.english.keywords5000.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import dictionary.english.keywords5000.R;

public class SwitchLanguageActivity extends AppCompatActivity {
    TextView englishSpanishView;
    TextView spanishEnglishView;

    public void bindViews() {
        englishSpanishView = (TextView) findViewById(R.id.tvEnglishSpanish);
        spanishEnglishView = (TextView) findViewById(R.id.tvSpanishEnglish);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_language);
        bindViews();

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Multiplying by the system display density turns dp into px. For example, at density 2.0
        // the window becomes 540 by 362 pixels.
        int wPx = (int) (270 * dm.density);
        int hPx = (int) (181 * dm.density);

        getWindow().setLayout(wPx, hPx);
    }
}
