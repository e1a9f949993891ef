/*
 * This screen translates typed text between the "en" and "th" codes and lets the user hear, copy
 * or share the translation. onCreate binds the views, creates a TranslationApi, loads the saved
 * source and target pair from PrefsStore into languages, labels both boxes and shows a banner ad.
 * The translate control sends the text through TranslationApi.translate and keeps each delivered
 * result in translationResult. playSpeech needs that result to request audio, which it then passes
 * to AudioPlayTask. The swap control saves the reversed pair and reloads languages, so the next
 * translation runs the other way.
 */
package dictionary.english.keywords5000.translate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.audio.AudioPlayTask;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.menu.MenuMoreAppDrawnerFragment;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.HashMap;

public class TranslateActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * onClick uses this field to open the right-hand drawer, and onCreate passes it to the menu
     * fragment. onBackPressed looks the drawer up again by id.
     */
    DrawerLayout drawerLayout = null;
    TranslationApi translationApi;
    /**
     * Holds the last result delivered to onSuccess, even one whose result field is not "success".
     * It stays null until a translation succeeds, and while it is null playSpeech only shows the
     * empty toast.
     */
    TranslationResult translationResult = null;
    /**
     * Holds language codes under the keys "source" and "translate". Both keys are compared with
     * equals and no null check, so a missing key would throw NullPointerException.
     */
    HashMap<String, String> languages = new HashMap<>();

    // Views
    // RelativeLayout
    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    RelativeLayout swapLayout;
    RelativeLayout translateButtonLayout;
    RelativeLayout translatedBoxLayout;

    // TextView
    TextView sourceLabel;
    TextView translatedLabel;
    TextView translatedResultView;
    TextView notificationView;
    TextView translateButton;

    // EditText
    EditText sourceInput;

    // ImageView
    ImageView moreButton;
    ImageView closeButton;
    ImageView speakerButton;
    ImageView copyButton;
    ImageView shareButton;

    // ProgressBar
    ProgressBar progressBar;
    ProgressBar translateProgress;
    ProgressBar speakerProgress;

    // Toolbar
    Toolbar toolbar;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. It
     * registers this activity as the listener for seven views, and onClick tells them apart by id.
     */
    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.ivClose);
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        translateProgress = (ProgressBar) findViewById(R.id.progressBarTrans);
        sourceLabel = (TextView) findViewById(R.id.tvSource);
        translatedLabel = (TextView) findViewById(R.id.tvTranslated);
        translatedResultView = (TextView) findViewById(R.id.tvTranslatedResult);
        swapLayout = (RelativeLayout) findViewById(R.id.rlDoiTrans);
        translateButtonLayout = (RelativeLayout) findViewById(R.id.rlButtonTrans);
        translatedBoxLayout = (RelativeLayout) findViewById(R.id.rlBoxTranslated);
        sourceInput = (EditText) findViewById(R.id.etSource);
        translateButton = (TextView) findViewById(R.id.tvAc);
        copyButton = (ImageView) findViewById(R.id.ivCopy);
        shareButton = (ImageView) findViewById(R.id.ivTranslateShare);
        speakerButton = (ImageView) findViewById(R.id.ivSpeaker);
        speakerProgress = (ProgressBar) findViewById(R.id.progressBarPhatAm);
        notificationView = (TextView) findViewById(R.id.tvNotification);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        drawerLayout =  (DrawerLayout) findViewById(R.id.drawer_layout);

        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        swapLayout.setOnClickListener(this);
        translateButtonLayout.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
    }

    /**
     * Đổi ngôn ngữ
     */
    private void swapLanguages() {
        // Only "en" and "th" are swapped. For example, with source "en" it saves "th" then "en"
        // and gives the source label trans_2, the text onCreate shows for "th". Any other source
        // code leaves the saved pair unchanged.
        if (languages.get("source").equals("en")) {
            PrefsStore.saveTransSwitch(this, "th", "en");
            sourceLabel.setText(getResources().getString(R.string.trans_2));
            translatedLabel.setText(getResources().getString(R.string.trans_1));
        }else if (languages.get("source").equals("th")) {
            PrefsStore.saveTransSwitch(this, "en", "th");
            sourceLabel.setText(getResources().getString(R.string.trans_1));
            translatedLabel.setText(getResources().getString(R.string.trans_2));
        }
        // The map is reloaded from PrefsStore rather than edited in place, so it always matches
        // the saved pair that translate reads.
        languages = PrefsStore.getTransLanguages(this);
    }

    /**
     * Dịch
     */
    private void translate() {
        // Checks the network before the text, so an offline user sees the no-network toast even
        // when the box is empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String textToTranslate = sourceInput.getText().toString();
            // Only an empty string is rejected, so text made only of spaces is still sent.
            if (textToTranslate.length() > 0) {
                // The spinner replaces the button until onSuccess or onError restores it.
                translateProgress.setVisibility(View.VISIBLE);
                translateButton.setVisibility(View.GONE);
                // Lấy ngôn ngữ
                String sourceLanguage = languages.get("source");
                String translatedLanguage = languages.get("translate");
                translationApi.translate(textToTranslate, sourceLanguage, translatedLanguage, new ResultCallback<TranslationResult>() {
                    @Override
                    public void onSuccess(TranslationResult result) {
                        translationResult = result;
                        translateProgress.setVisibility(View.GONE);
                        translateButton.setVisibility(View.VISIBLE);

                        // For any other result value the previous translation stays on screen,
                        // while translationResult already points at the new response.
                        if (result.getResult().equals("success")) {
                            translatedResultView.setText(result.translatedText);
                        } else {
                            Toast.makeText(TranslateActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(TranslationResult result) {
                        translateProgress.setVisibility(View.GONE);
                        translateButton.setVisibility(View.VISIBLE);
                        Toast.makeText(TranslateActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, "Empty value", Toast.LENGTH_SHORT).show();
            }
        } else {
            String message = getResources().getString(R.string.no_network);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Phát âm
     */
    private void playSpeech() {
        if (translationResult != null) {
            // The spinner replaces the speaker button until onError restores it or the playback
            // callbacks swap them back.
            speakerProgress.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            translationApi.fetchAudio(translationResult, new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try{
                        // Clears the icon and sets the wave_animation background, so getBackground
                        // returns the AnimationDrawable that is started once playback begins.
                        speakerButton.setImageBitmap(null);
                        speakerButton.setBackgroundResource(R.drawable.wave_animation);
                        final AnimationDrawable animation = (AnimationDrawable) speakerButton.getBackground();

                        // Kiểm tra mạng
                        if (NetworkUtils.isNetworkAvailable(TranslateActivity.this)) {
                            // The callbacks run in order. onStart shows the spinner,
                            // onPlaybackStarted brings back the button and starts the wave, and
                            // onComplete stops the wave and restores the speaker icon.
                            new AudioPlayTask(TranslateActivity.this, result, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    speakerButton.setVisibility(View.GONE);
                                    speakerProgress.setVisibility(View.VISIBLE);
                                }
                                @Override
                                public void onPlaybackStarted() {
                                    speakerButton.setVisibility(View.VISIBLE);
                                    speakerProgress.setVisibility(View.GONE);
                                    animation.start();
                                }
                                @Override
                                public void onComplete() {
                                    speakerProgress.setVisibility(View.GONE);
                                    animation.stop();
                                    speakerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_speaker_white));
                                }
                            }).execute();
                        } else {
                            Toast.makeText(TranslateActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(TranslateActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onError(String result) {
                    speakerProgress.setVisibility(View.GONE);
                    speakerButton.setVisibility(View.VISIBLE);
                    Toast.makeText(TranslateActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the right-hand drawer that ivMore opens, and leaves the screen only
        // when the drawer is already closed.
        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (dl.isDrawerOpen(Gravity.RIGHT)) dl.closeDrawer(Gravity.RIGHT);
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                this.finish();
                break;
            case R.id.ivMore:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.rlDoiTrans:
                swapLanguages();
                break;
            case R.id.rlButtonTrans:
                translate();
                break;
            case R.id.ivCopy:
                // Copies whatever the result view shows, which is an empty string before any
                // translation.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", translatedResultView.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Copy success", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivTranslateShare:
                // Create share intent
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, translatedResultView.getText().toString());
                sendIntent.setType("text/plain");
                // The chooser gets an empty title, and the shared text is the visible translation.
                startActivity(Intent.createChooser(sendIntent, ""));
                break;
            case R.id.ivSpeaker:
                playSpeech();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);

        bindViews();
        // Must be created before any click can reach translate or playSpeech, because both call
        // it.
        translationApi = new TranslationApi(this);

        // Menu
        ((MenuMoreAppDrawnerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer)).setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        // Lấy ngôn ngữ đang lưu
        languages = PrefsStore.getTransLanguages(this);
        // The two labels are set separately from "source" and "translate". A code other than "en"
        // or "th" keeps the label text from the layout.
        if (languages.get("source").equals("en")) {
            sourceLabel.setText(getResources().getString(R.string.trans_1));
        }else if (languages.get("source").equals("th")) {
            sourceLabel.setText(getResources().getString(R.string.trans_2));
        }

        if (languages.get("translate").equals("en")) {
            translatedLabel.setText(getResources().getString(R.string.trans_1));
        }else if (languages.get("translate").equals("th")) {
            translatedLabel.setText(getResources().getString(R.string.trans_2));
        }

        // Quảng cáo
        AdManager ad = new AdManager(this);
        // The banner uses the ads_1 string resource and is placed using the wrapper and content
        // layouts.
        ad.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
