/*
 * Offers three quiz sections, and each one opens BaiTestTabActivity with a TestCategory. The
 * category is serialised into a Bundle under "CATEGORY", and that bundle is sent as the
 * "TEST_CATEGORY" extra. The top bar and status bar follow the theme colour from preferences, the
 * close icon finishes the screen, and an ad banner is added after the views are bound.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.TestCategory;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

public class QuizzesEnglishActivity extends BaseAppCompatActivity implements View.OnClickListener
{
    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    RelativeLayout topBarLayout;
    ImageView closeButton;
    TextView titleText;
    RelativeLayout studyCentreLayout;
    RelativeLayout pronunciationLayout;
    RelativeLayout examPracticeLayout;

    /**
     * Registers this activity as the click listener for the close icon and all three section rows,
     * so onClick handles every tap.
     */
    private void bindViews()
    {
        wrapperLayout = findViewById(R.id.rlWrapper);
        contentLayout = findViewById(R.id.rlContent);
        topBarLayout = findViewById(R.id.rlTopBar);
        closeButton = findViewById(R.id.ivClose);
        titleText = findViewById(R.id.tvTitle);
        studyCentreLayout = findViewById(R.id.rlStudyCentre);
        pronunciationLayout = findViewById(R.id.rlPronunciation);
        examPracticeLayout = findViewById(R.id.rlExamPractice);

        closeButton.setOnClickListener(this);
        studyCentreLayout.setOnClickListener(this);
        pronunciationLayout.setOnClickListener(this);
        examPracticeLayout.setOnClickListener(this);
    }

    /**
     * Needs topBarLayout from bindViews. The colour string must be a format Color.parseColor
     * accepts.
     */
    private void applyStatusBarColor()
    {
        String primaryColor = PrefsStore.getThemeColor(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(primaryColor));
        }

        topBarLayout.setBackgroundColor(Color.parseColor(primaryColor));
    }

    /**
     * The three section branches differ only in the TestCategory arguments. For example, tapping
     * rlPronunciation builds TestCategory(2, "Pronunciation", "pronunciation", 0).
     */
    @Override
    public void onClick(View sender)
    {
        int id = sender.getId();

        if (R.id.ivClose == id)
        {
            finish();
        }
        else if (R.id.rlStudyCentre == id)
        {
            TestCategory category = new TestCategory(1, "Study Centre", "study-centre", 0);

            Intent intent = new Intent(this, BaiTestTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CATEGORY", category);
            // The receiving screen has to read the "TEST_CATEGORY" bundle first and then read
            // "CATEGORY" from inside it.
            intent.putExtra("TEST_CATEGORY", bundle);
            startActivity(intent);
        }
        else if (R.id.rlPronunciation == id)
        {
            TestCategory category = new TestCategory(2, "Pronunciation", "pronunciation", 0);

            Intent intent = new Intent(this, BaiTestTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CATEGORY", category);
            intent.putExtra("TEST_CATEGORY", bundle);
            startActivity(intent);
        }
        else if (R.id.rlExamPractice == id)
        {
            TestCategory category = new TestCategory(3, "Exam Practice", "exam-practice", 0);

            Intent intent = new Intent(this, BaiTestTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CATEGORY", category);
            intent.putExtra("TEST_CATEGORY", bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before bindViews so the lookups resolve. The banner goes in last,
        // using the bound wrapper and content layouts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizzes_english);

        bindViews();
        applyStatusBarColor();

        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
