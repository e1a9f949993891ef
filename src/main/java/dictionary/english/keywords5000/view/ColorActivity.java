/*
 * Lets the user pick a color from a fixed grid of hex strings and returns the choice to the screen
 * that started this one. onCreate binds the views, fills the list, attaches the grid adapter,
 * tints the bars with the current theme color and shows a banner in the wrapper layouts. Tapping a
 * cell puts the chosen string under "COLOR" in the launching intent, sets
 * SettingActivity.colorResultCode as the result and finishes. The caller therefore has to look for
 * that code rather than RESULT_OK.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.ColorAdapter;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class ColorActivity extends BaseAppCompatActivity implements View.OnClickListener {
    WebView webView;

    ImageView closeButton;

    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;

    RelativeLayout topBar;

    ColorAdapter adapter = null;

    GridView gridView;

    /**
     * Holds the 49 strings shown in the grid, and the adapter receives this same list.
     */
    ArrayList<String> colors = new ArrayList<>();

    /**
     * Parses the stored theme color with Color.parseColor, which throws on a form it cannot read.
     * The status bar is tinted only from API 21, while the top bar is tinted on every version.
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
    }

    private void setupGrid(){
        adapter = new ColorAdapter(this, R.layout.adapter_item_color_gripview, colors);
        gridView.setAdapter(adapter);

        // Returns the picked color to the caller
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the intent that launched this screen, so any extras it came with go back
                // along with "COLOR".
                Intent intent = getIntent();
                // The clicked position indexes straight into colors, so each cell must map to the
                // entry at the same index.
                intent.putExtra("COLOR", colors.get(position));
                setResult(SettingActivity.colorResultCode, intent);
                finish();
            }
        });
    }

    private void initViews(){

        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);

        webView = (WebView) findViewById(R.id.webview);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        gridView = (GridView) findViewById(R.id.gridview);

        closeButton.setOnClickListener(this);
    }

    /**
     * Every entry is a "#RRGGBB" string. Some values repeat (for example "#F39C12" appears three
     * times), so different cells can return the same string.
     */
    private void fillColors(){
        colors.add("#F1948A");
        colors.add("#C39BD3");
        colors.add("#7FB3D5");
        colors.add("#5499C7");
        colors.add("#85C1E9");
        colors.add("#48C9B0");
        colors.add("#45B39D");
        colors.add("#7DCEA0");
        colors.add("#82E0AA");
        colors.add("#F7DC6F");
        colors.add("#F39C12");
        colors.add("#F8C471");
        colors.add("#F39C12");
        colors.add("#EB984E");
        colors.add("#E59866");
        colors.add("#D35400");
        colors.add("#C0392B");
        colors.add("#9B59B6");
        colors.add("#7D3C98");
        colors.add("#2471A3");
        colors.add("#3498DB");
        colors.add("#1ABC9C");
        colors.add("#16A085");
        colors.add("#27AE60");
        colors.add("#2ECC71");
        colors.add("#F1C40F");
        colors.add("#F39C12");
        colors.add("#E67E22");
        colors.add("#D35400");
        colors.add("#A93226");
        colors.add("#CB4335");
        colors.add("#76448A");
        colors.add("#6C3483");
        colors.add("#1F618D");
        colors.add("#21618C");
        colors.add("#21618C");
        colors.add("#117864");
        colors.add("#0E6655");
        colors.add("#196F3D");
        colors.add("#1D8348");
        colors.add("#9A7D0A");
        colors.add("#9C640C");
        colors.add("#935116");
        colors.add("#873600");
        colors.add("#2C3E50");
        colors.add("#34495E");
        colors.add("#212F3C");
        colors.add("#7F8C8D");
        colors.add("#1B2631");
    }

    /**
     * Only the close button uses this listener, and it finishes without setting a result, so the
     * caller gets the default canceled result.
     */
    @Override
    public void onClick(View v) {

        if(R.id.ivClose == v.getId()){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);

        initViews();

        // Filled before setupGrid so the adapter already holds every entry when the grid first
        // draws.
        fillColors();

        setupGrid();

        // Must follow initViews because it uses topBar.
        applyStatusBarColor();

        // The banner goes into the wrapper and content layouts bound in initViews, so this must
        // run after them.
        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_2), wrapperLayout, contentLayout);
    }
}
