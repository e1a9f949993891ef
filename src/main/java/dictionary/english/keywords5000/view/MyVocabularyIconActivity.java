/*
 * Lets the user pick an icon name from a grid and returns it to the caller under the "ICON" extra
 * with result code 101. The icon passed in under "ICON" is kept, and closing returns it unchanged,
 * so the caller's previous choice survives a cancel. onCreate has to bind views before populating,
 * because populateIcons attaches the adapter and click listener to gridView.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.IconAdapter;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;

import java.util.ArrayList;

public class MyVocabularyIconActivity extends BaseAppCompatActivity implements View.OnClickListener
{
    GridView gridView;
    IconAdapter iconAdapter = null;
    ArrayList<String> icons = new ArrayList<String>();
    RelativeLayout topBarLayout;
    ImageView closeButton;
    /**
     * Holds the icon received from the caller, returned unchanged when the screen is closed
     * without a pick.
     */
    String selectedIcon = "";

    /**
     * Adds 43 "voca_" names followed by 20 "ic_" names, 63 in all. Grid position maps directly to
     * list index: position 0 returns "voca_1", and position 43 returns "ic_aa".
     */
    private void populateIcons()
    {
        icons.add("voca_1");
        icons.add("voca_2");
        icons.add("voca_3");
        icons.add("voca_4");
        icons.add("voca_5");
        icons.add("voca_6");
        icons.add("voca_7");
        icons.add("voca_8");
        icons.add("voca_9");
        icons.add("voca_10");
        icons.add("voca_11");
        icons.add("voca_12");
        icons.add("voca_13");
        icons.add("voca_14");
        icons.add("voca_15");
        icons.add("voca_16");
        icons.add("voca_17");
        icons.add("voca_18");
        icons.add("voca_19");
        icons.add("voca_20");
        icons.add("voca_21");
        icons.add("voca_22");
        icons.add("voca_23");
        icons.add("voca_24");
        icons.add("voca_25");
        icons.add("voca_26");
        icons.add("voca_27");
        icons.add("voca_28");
        icons.add("voca_29");
        icons.add("voca_30");
        icons.add("voca_31");
        icons.add("voca_32");
        icons.add("voca_33");
        icons.add("voca_34");
        icons.add("voca_35");
        icons.add("voca_36");
        icons.add("voca_37");
        icons.add("voca_38");
        icons.add("voca_39");
        icons.add("voca_40");
        icons.add("voca_41");
        icons.add("voca_42");
        icons.add("voca_43");


        icons.add("ic_aa");
        icons.add("ic_b");
        icons.add("ic_c");
        icons.add("ic_d");
        icons.add("ic_e");
        icons.add("ic_f");
        icons.add("ic_g");
        icons.add("ic_h");
        icons.add("ic_i");
        icons.add("ic_j");
        icons.add("ic_k");
        icons.add("ic_l");
        icons.add("ic_m");
        icons.add("ic_n");
        icons.add("ic_o");
        icons.add("ic_p");
        icons.add("ic_q");
        icons.add("ic_r");
        icons.add("ic_w");
        icons.add("ic_y");

        iconAdapter = new IconAdapter(this, R.layout.adapter_my_vocabulary_icon_gripview, icons);
        gridView.setAdapter(iconAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // Reuses the launching intent as the result data, so any other extras it carried
                // go back to the caller as well.
                Intent intent = getIntent();
                intent.putExtra("ICON", icons.get(position));
                // Both ways out of this screen, a pick or a close, report result code 101.
                setResult(101, intent);
                finish();
            }
        });
    }

    private void bindViews()
    {
        topBarLayout = findViewById(R.id.rlTopBar);
        gridView = (GridView) findViewById(R.id.gridview);
        closeButton = findViewById(R.id.ivClose);

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View sender)
    {
        int id = sender.getId();

        if (id == R.id.ivClose)
        {
            Intent intent = getIntent();
            intent.putExtra("ICON", selectedIcon);
            setResult(101, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vocabulary_icon);

        // Read with a String cast, and kept as the value to return if the user closes without
        // picking.
        selectedIcon = (String)getIntent().getSerializableExtra("ICON");

        bindViews();
        populateIcons();
    }
}
