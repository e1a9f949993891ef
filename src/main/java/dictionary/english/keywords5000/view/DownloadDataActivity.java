/*
 * Shows whether the offline dictionary data is present and opens its download screen when it is
 * not. updateDownloadState reads the "dictionary" offline flag from PrefsStore and sets the icon
 * and label to match. It runs in onCreate and again in onResume, so coming back from
 * DownloadDataDetailActivity shows the new state. Tapping the dictionary row opens that screen
 * with TYPE "dictionary" unless the flag is already set; in that case only a toast appears.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

public class DownloadDataActivity extends BaseAppCompatActivity implements View.OnClickListener {
    RelativeLayout dictionaryLayout;
    ImageView closeButton;
    ImageView downloadIcon;
    TextView dictionaryText;
    RelativeLayout topBar;
    RelativeLayout subDownloadLayout;

    /**
     * When the flag is set it shows the done icon and "Success!", otherwise the download icon and
     * "Content!". Both branches overwrite the icon and text, so repeated calls are harmless.
     */
    private void updateDownloadState(){
        if(PrefsStore.isOfflineFlag(this, "dictionary")){
            downloadIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_action_done));
            dictionaryText.setText("Success!");
        }
        else{
            downloadIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_action_file_download));
            dictionaryText.setText("Content!");

        }
    }

    /**
     * Besides the status and top bars, also tints the sub-download row so it matches the theme.
     */
    private void applyStatusBarColor() {

        String color = PrefsStore.getThemeColor(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        topBar.setBackgroundColor(Color.parseColor(color));
        subDownloadLayout.setBackgroundColor(Color.parseColor(color));
    }

    private void initViews()
    {
        topBar = (RelativeLayout)findViewById(R.id.rlTopBar);
        dictionaryLayout = (RelativeLayout)findViewById(R.id.rlDictionary);
        subDownloadLayout = (RelativeLayout)findViewById(R.id.rlSubDownload);

        downloadIcon = (ImageView)findViewById(R.id.ivDownload);
        closeButton = (ImageView)findViewById(R.id.ivClose);
        dictionaryText = (TextView)findViewById(R.id.tvDictionaryN);

        closeButton.setOnClickListener(this);
        dictionaryLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(R.id.ivClose == id){
            finish();
        }
        else if(R.id.rlDictionary == id){
            // Checks the flag again at tap time instead of relying on the icon currently shown.
            if(!PrefsStore.isOfflineFlag(this, "dictionary")){
                Intent intent = new Intent(this, DownloadDataDetailActivity.class);
                intent.putExtra("TYPE", "dictionary");
                startActivity(intent);
            }
            else{
                Toast.makeText(this, "Success!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_data);
        initViews();

        applyStatusBarColor();

        updateDownloadState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes after any return to this screen, such as from the download detail screen.
        updateDownloadState();
    }
}
