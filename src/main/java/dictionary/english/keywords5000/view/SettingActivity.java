/*
 * Settings screen that saves user choices through PrefsStore and starts the side screens and
 * outside links. Row and color-label taps land in onClick and switch changes land in
 * onCheckedChanged. Each one either writes a preference at once or starts another activity. Theme
 * colors are stored as hex strings and applied again by applyTheme, which also marks the chosen
 * color label. Clearing favorites or history waits for a confirmation screen whose answer returns
 * in onActivityResult. The remove-ads purchase runs through the billing client, whose results
 * reach onPurchasesUpdated and end in onRemoveAdsSuccess rewriting the Stats record through
 * AdsStore.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.List;

public class SettingActivity extends BaseAppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PurchasesUpdatedListener {

    /**
     * Sent as the TYPE extra to the confirmation screen and compared with the TYPE it returns, so
     * sender and receiver must use these same strings.
     */
    public static String resetFavoritesType = "RESET_FAVORITES";
    public static String resetHistoryType = "RESET_HISTORY";
    public static String downloadDbType = "DOWNLOAD_DB";
    public static String donateType = "DONATE";
    /**
     * colorRequestCode starts ColorActivity. onActivityResult accepts a color only when the result
     * code equals colorResultCode, so a plain RESULT_OK is ignored.
     */
    public static int colorRequestCode = 200;
    public static int colorResultCode = 201;
    RelativeLayout wrapperLayout, contentLayout, removeAdsLayout, disableAdsLayout, clearFavoriteLayout, clearHistoryLayout,
            rulesLayout, tellFriendsLayout, usAppLayout, fanpageLayout, rateBox, aboutWebsiteLayout, dictionaryLayout, popupDictLayout,
            dict1Layout, dict2Layout, topBar, downloadLayout, colorLayout;

    ImageView closeButton;
    Button rateCancelButton, rateOkButton;
    TextView dictionaryText, blueText, greenText, redText;
    Switch tabSwitch, notificationSwitch;
    ProgressBar progressBar;
    AdManager dictionaryManager = null;
    WordRepository historyManager;
    AdsStore purchaseRepository = null;
    AdManager adsHelper;
    /**
     * Built again on every purchase attempt; onPurchasesUpdated uses whichever client was built
     * last, which is the one whose flow produced the update.
     */
    com.android.billingclient.api.BillingClient billingClient;
    /**
     * Read once in onCreate, then checked by onDownloadClicked and rewritten by
     * onRemoveAdsSuccess. This keeps the in-memory copy and the stored copy in step.
     */
    Stats purchaseStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        bindViews();
        applyTheme();

        dictionaryManager = new AdManager(this);

        purchaseRepository = new AdsStore(this);
        // bindViews has already attached the switch listeners, so these calls can fire
        // onCheckedChanged, which only writes back the value just read.
        tabSwitch.setChecked(PrefsStore.getTabType(this));
        notificationSwitch.setChecked(PrefsStore.getNotificationSwitch(this));
        // Any stored language other than english-longman shows the second dictionary label,
        // matching the two choices handled in onClick.
        if (PrefsStore.getLanguage(this).equals("english-longman"))
            dictionaryText.setText(getResources().getString(R.string.dict_11));
        else
            dictionaryText.setText(getResources().getString(R.string.dict_22));

        purchaseRepository = new AdsStore(this);

        purchaseStatus = purchaseRepository.getAds();

        historyManager = new WordRepository(this);

        adsHelper = new AdManager(this);
        adsHelper.showBanner(getResources().getString(R.string.ads_2), wrapperLayout, contentLayout);
    }

    /**
     * Maps a color name to the hex string that applyTheme compares against. For example, "green"
     * saves "#03AE9E", which selects greenText when applyTheme runs right after.
     */
    private void setThemeColor(String theme) {
        String color = "";
        if (theme.equals("blue"))
            color = "#025197";
        else if (theme.equals("green"))
            color = "#03AE9E";
        else if (theme.equals("red"))
            color = "#B80E1D";
        PrefsStore.saveThemeColor(this, color);
        applyTheme();
    }


    /**
     * Saves the choice, then toggles the picker, which hides it when it was showing.
     */
    private void setDictionary(String dictionary) {
        PrefsStore.saveLanguage(this, dictionary);
        toggleDictionaryPopup();
    }

    private void applyTheme() {
        String theme = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(theme));
        }

        topBar.setBackgroundColor(Color.parseColor(theme));

        // Exactly one label is selected for each known color. Green returns early so the shared
        // greenText.setSelected(false) below cannot undo it. Every other branch falls through to
        // clear green; for example, "#B80E1D" selects red and clears blue and green. Any other
        // stored color clears all three.
        if (theme.equals("#025197")) {
            blueText.setSelected(true);
            redText.setSelected(false);
        } else if (theme.equals("#03AE9E")) {
            blueText.setSelected(false);
            redText.setSelected(false);
            greenText.setSelected(true);
            return;

        } else if (theme.equals("#B80E1D")) {
            blueText.setSelected(false);
            redText.setSelected(true);
        } else {
            blueText.setSelected(false);
            redText.setSelected(false);
        }
        greenText.setSelected(false);

    }

    private void bindViews() {
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        removeAdsLayout = (RelativeLayout) findViewById(R.id.rlRemoveAds);
        disableAdsLayout = (RelativeLayout) findViewById(R.id.rlDisableAdsView);
        clearFavoriteLayout = (RelativeLayout) findViewById(R.id.rlClearFavourite);
        clearHistoryLayout = (RelativeLayout) findViewById(R.id.rlClearHistory);
        rulesLayout = (RelativeLayout) findViewById(R.id.rlRules);
        tellFriendsLayout = (RelativeLayout) findViewById(R.id.rlTellFiends);
        usAppLayout = (RelativeLayout) findViewById(R.id.rlUsApp);
        fanpageLayout = (RelativeLayout) findViewById(R.id.rlFanpage);
        rateBox = (RelativeLayout) findViewById(R.id.rlBoxRate);
        rateCancelButton = (Button) findViewById(R.id.btnRateCancel);
        rateOkButton = (Button) findViewById(R.id.btnRateOk);
        aboutWebsiteLayout = (RelativeLayout) findViewById(R.id.rlAboutWebsite);
        dictionaryLayout = (RelativeLayout) findViewById(R.id.rlDictionary);
        popupDictLayout = (RelativeLayout) findViewById(R.id.rlPopupDict);
        dict1Layout = (RelativeLayout) findViewById(R.id.rlDict1);
        dict2Layout = (RelativeLayout) findViewById(R.id.rlDict2);
        dictionaryText = (TextView) findViewById(R.id.tvDictionary);
        blueText = (TextView) findViewById(R.id.tvBlue);
        greenText = (TextView) findViewById(R.id.tvGreen);
        redText = (TextView) findViewById(R.id.tvRed);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        tabSwitch = (Switch) findViewById(R.id.SwitchTab);
        notificationSwitch = (Switch) findViewById(R.id.SwitchNotifications);
        downloadLayout = (RelativeLayout) findViewById(R.id.rlDownload);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        colorLayout = (RelativeLayout) findViewById(R.id.rlColor);

        // Hidden for good, so the click listener registered on it below cannot fire while it stays
        // gone.
        usAppLayout.setVisibility(View.GONE);

        closeButton.setOnClickListener(this);
        removeAdsLayout.setOnClickListener(this);
        disableAdsLayout.setOnClickListener(this);
        clearFavoriteLayout.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);
        rulesLayout.setOnClickListener(this);
        tellFriendsLayout.setOnClickListener(this);
        usAppLayout.setOnClickListener(this);
        fanpageLayout.setOnClickListener(this);
        rateCancelButton.setOnClickListener(this);
        rateOkButton.setOnClickListener(this);
        aboutWebsiteLayout.setOnClickListener(this);
        dictionaryLayout.setOnClickListener(this);
        popupDictLayout.setOnClickListener(this);
        dict1Layout.setOnClickListener(this);
        dict2Layout.setOnClickListener(this);
        blueText.setOnClickListener(this);
        greenText.setOnClickListener(this);
        redText.setOnClickListener(this);
        tabSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        downloadLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
    }

    /**
     * Both confirmations use request code 456, so onActivityResult tells them apart by the TYPE
     * extra rather than by request code.
     */
    private void confirmClearFavorites() {
        Intent intent = new Intent(this, ConfirmNotification2Activity.class);
        intent.putExtra("TITLE", "Warning");
        intent.putExtra("DESCRIPTION", "Are you sure you want remove your favorites ?");
        intent.putExtra("BTN_OK", "Remove");
        intent.putExtra("TYPE", resetFavoritesType);
        startActivityForResult(intent, 456);
    }

    private void confirmClearHistory() {
        Intent intent = new Intent(this, ConfirmNotification2Activity.class);
        intent.putExtra("TITLE", "Warning");
        intent.putExtra("DESCRIPTION", "Are you sure you want remove your history ?");
        intent.putExtra("BTN_OK", "Remove");
        intent.putExtra("TYPE", resetHistoryType);
        startActivityForResult(intent, 456);
    }

    private void disableAds() {
        startRemoveAdsPurchase();
    }

    private void toggleDictionaryPopup() {
        popupDictLayout.setVisibility(popupDictLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * When the stored total is exactly 1, this row starts the remove-ads purchase instead.
     * onRemoveAdsSuccess resets total to 0, and after that the same tap opens
     * DownloadDataActivity.
     */
    private void onDownloadClicked() {
        if (purchaseStatus.getTotal() == 1) {
            startRemoveAdsPurchase();
        } else {
        Intent intent = new Intent(this, DownloadDataActivity.class);
        startActivity(intent);}
    }

    /**
     * The activity is its own PurchasesUpdatedListener, so purchase results arrive in
     * onPurchasesUpdated. A setup code other than 0 ends the attempt with no message, and a
     * disconnect is ignored.
     */
    private void startRemoveAdsPurchase() {
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // response code 0 means the billing setup succeeded
                if (responseCode == 0) {
                    boolean itemDeliveredPreviously = false;

                    // Any listed inapp purchase, whatever its SKU, counts as already delivered and
                    // grants ad removal without starting a new flow.
                    List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();

                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            itemDeliveredPreviously = true;
                            Log.d("T11", "A:" + purchase.toString());
                        }
                    }

                    if (itemDeliveredPreviously) {
                        onRemoveAdsSuccess();
                    } else {
                        // Reached only when no inapp purchase is listed. The launch code is just
                        // logged; the outcome arrives later in onPurchasesUpdated.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSku("remove_ads")
                                .setType("inapp")
                                .build();

                        int responseCode1 = billingClient.launchBillingFlow(SettingActivity.this, flowParams);

                        Log.d("T11", "AC:" + responseCode1);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Zeroes total and streak and saves them. With total no longer 1, onDownloadClicked goes
     * straight to the download screen.
     */
    private void onRemoveAdsSuccess() {
        purchaseStatus.setTotal(0);
        purchaseStatus.setStreak(0);
        purchaseRepository.saveAds(purchaseStatus);
        Toast.makeText(this, "Remove ads success, restart application!", Toast.LENGTH_SHORT).show();
    }


    /**
     * Code 0 with a list consumes each purchase, which in Play Billing makes the item purchasable
     * again. Each consume callback calls onRemoveAdsSuccess, so it can run once per purchase.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0
                && purchases != null) {
            for (Purchase purchase : purchases) {
                // handle single purchase now
                billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String outToken) {
                        Log.d("T11", "SUCCESS");
                        onRemoveAdsSuccess();
                    }
                });
            }
        } else if (responseCode == 1) {
            // handle canceled response
            Log.d("T11", "CANCEL");
        } else {
            // handle any other error codes
            Log.d("T11", "ERROR");
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception in this block, such as from absent extras, is printed and the result
        // dropped, so nothing is cleared. Both clears act only on the currently stored language.
        if (requestCode == 456) {
            try {
                String type = data.getStringExtra("TYPE");
                String result = data.getStringExtra("STATUS");
                if (result.equals("OK")) {
                    if (type.equals(resetFavoritesType)) {
                        historyManager.clearFavourites(PrefsStore.getLanguage(this));
                        Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(resetHistoryType)) {
                        historyManager.clearRecentWords(PrefsStore.getLanguage(this));
                        Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(downloadDbType)) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == colorRequestCode) {
            // update theme color after user selects new color
            if (resultCode == colorResultCode) {
                // The color extra is read as a Serializable and cast to String, then saved and
                // applied just like a color-label tap.
                String newColor = (String) data.getSerializableExtra("COLOR");
                PrefsStore.saveThemeColor(this, newColor);
                applyTheme();
            }
        } else {
            // Request 10000 is handled only when a content URI came back. Taking the persistable
            // grant keeps read and write access to that URI after restarts.
            if (requestCode == 10000 && resultCode == RESULT_OK && data != null && data.getData() != null) {
                getContentResolver().takePersistableUriPermission(data.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        // Each switch writes its preference the moment it changes; there is no separate save step.
        if (R.id.SwitchTab == id) {
            PrefsStore.saveTabType(this, isChecked);
        } else if (R.id.SwitchNotifications == id) {
            PrefsStore.saveNotificationSwitch(this, isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Screens opened from here start without waiting for a result,
        // except rlColor, which waits for a chosen color.
        int id = view.getId();
        Intent intent;
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.btnRateCancel) {
            rateBox.setVisibility(View.GONE);
        } else if (id == R.id.btnRateOk) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=dictionary.english.keywords5000");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (id == R.id.rlRemoveAds) {

        } else if (id == R.id.rlClearFavourite) {
            confirmClearFavorites();
        } else if (id == R.id.rlClearHistory) {
            confirmClearHistory();
        } else if (id == R.id.rlUsApp) {
            intent = new Intent(this, UsAppActivity.class);
            startActivity(intent);
        } else if (id == R.id.rlTellFiends) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=dictionary.english.keywords5000");
            sendIntent.setType("text/plain");
            // A chooser with an empty title lets the user pick any app that accepts plain text.
            Intent shareIntent = Intent.createChooser(sendIntent, "");
            startActivity(shareIntent);
        } else if (id == R.id.rlFanpage) {
            try {
                // getPackageInfo throws when the package is not installed, which sends the user to
                // the web address instead of the app link.
                getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890")); //Trys to make intent with FB's URI
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.com/examplepage")); //catches and opens a url to the desired page
            }
            startActivity(intent);
        } else if (id == R.id.rlAboutWebsite) {
            Uri uri = Uri.parse("https://app-website.example");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (id == R.id.rlRules) {
            intent = new Intent(this, RulesActivity.class);
            startActivity(intent);
        } else if (id == R.id.rlDisableAdsView) {
            disableAds();
        } else if (id == R.id.rlDictionary ||
                id == R.id.rlPopupDict) {
            toggleDictionaryPopup();
        } else if (id == R.id.rlDict1) {
            setDictionary("english-longman");
            // The label is set here because setDictionary only saves the choice and toggles the
            // picker.
            dictionaryText.setText(getResources().getString(R.string.dict_11));
        } else if (id == R.id.rlDict2) {
            setDictionary("thai-english");
            dictionaryText.setText(getResources().getString(R.string.dict_22));
        } else if (id == R.id.tvBlue) {
            setThemeColor("blue");
        } else if (id == R.id.tvGreen) {
            setThemeColor("green");
        } else if (id == R.id.tvRed) {
            setThemeColor("red");
        } else if (id == R.id.rlDownload) {
            onDownloadClicked();
        } else if (id == R.id.rlColor) {
            Intent i = new Intent(SettingActivity.this, ColorActivity.class);
            startActivityForResult(i, SettingActivity.colorRequestCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
