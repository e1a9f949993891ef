/*
 * A lesson viewer screen that renders the chosen lesson's HTML in a WebView beside a slide-in left
 * menu listing categories and their lessons. onCreate reads the page index and test category from
 * the arguments set by newInstance, then onCreateView binds the views, creates the ad and store
 * helpers and calls loadCategories. That method asks the TestStore for the category's
 * subcategories and, for each one, for its lessons, and fills an expandable RecipeAdapter that
 * shows the first lesson at once. Tapping a lesson stores it in currentLesson, renders it, closes
 * the menu and calls registerPostListener to count a "post" hit. Taps on the menu handle or the
 * surrounding layouts open or close the menu.
 */
package dictionary.english.keywords5000.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TestStore;
import dictionary.english.keywords5000.data.model.Lesson;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.TestCategory;
import dictionary.english.keywords5000.recipes.RecipeAdapter;
import dictionary.english.keywords5000.recipes.RecipeItem;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.AnimationHelper;
import dictionary.english.keywords5000.utils.CommonUtils;

import java.util.ArrayList;

public class PageFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    View rootView;
    RelativeLayout wrapperLayout, contentLayout, leftWrapLayout, leftMenuLayout;
    WebView menuWebView;
    ImageView menuArrowImage;
    WebView webView;
    WebSettings webSettings;
    AdManager adManager = null;
    /**
     * Read once in onCreateView from dataManager; checkStreak reads its streak from this, not from
     * the Progress passed to the callback.
     */
    Stats accountInfo = null;
    AdsStore dataManager = null;
    AnimationHelper animationHelper = new AnimationHelper();
    /**
     * Lesson that loadPageHtml renders; it must be set before any call to that method, either by
     * the first category's lessons or by a menu tap.
     */
    Lesson currentLesson = null;
    int selectedIndex = 0;

    /**
     * Created inside the categories callback, so it stays null until TestStore reports success.
     */
    private RecipeAdapter lessonAdapter;
    /**
     * Set in onCreate from the "TEST_CATEGORY" argument and passed to TestStore as the parent
     * whose subcategories fill the menu.
     */
    private TestCategory testCategory;
    private int pageIndex;
    RecyclerView categoryList;
    TestStore categoryRepository;

    public PageFragment() {
    }

    /**
     * The keys "ARG_PAGE" and "TEST_CATEGORY" must match the ones read back in onCreate.
     * Otherwise pageIndex falls back to 0 and testCategory is null.
     */
    public static PageFragment newInstance(int page, TestCategory category) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putSerializable("TEST_CATEGORY", category);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void registerPostListener()
    {

        // Counts one "post" hit through AdsStore; the callback casts the result to Progress in
        // both the success and the error path.
        dataManager.incrementHit("post", new ResultCallback() {
            @Override
            public void onError(Object obj) {

                handleError((Progress) obj);
            }

            public void handleError(Progress progress)
            {
            }

            public void checkStreak(Progress result)
            {

                // A full-screen ad is only requested when the streak is exactly 1; both
                // LoadCallback methods do nothing here.
                if(accountInfo.getStreak() == 1) {

                    adManager.loadInterstitialAd(getResources().getString(R.string.ads_fullsreen_1), new AdManager.LoadCallback() {
                        @Override
                        public void onLoaded() {
                        }

                        @Override
                        public void onClosed() {
                        }
                    });

                }
            }

            @Override
            public void onSuccess(Object obj) {

                checkStreak((Progress) obj);
            }
        });
    }

    private void loadPageHtml() {

        // The lesson content goes into the activity_area div unescaped, so it is rendered as HTML
        // markup rather than as plain text.
        String page = currentLesson.getContent();
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/study", "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"study/css/reset.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/chosen.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/ldo.activity-center.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/ldo.activity.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/style.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "<script type=\"text/javascript\">\n" +
                "        _title_short = 'ldoce6';\n" +
                "    </script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "        _title_short = 'ldoce6';\n" +
                "        _popup_title_short = 'ldoce6';\n" +
                "    </script><script src=\"file:///android_asset/study/js/jquery.min.js\"></script>    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/chosen.jquery.js\"></script>\n" +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/study/js/jquery-ui-1.10.3.custom.min.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/jquery.ui.touch-punch.min.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/udo.dblclk.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/ldo.activity.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"container\"><div id=\"content-container\">\n" +
                "            <div id=\"content_shadow_left\">\n" +
                "                <div id=\"content_shadow_right\">\n" +
                "                    <div id=\"content\">\n" +
                "                        <div id=\"inner-content\">\n" +
                "                           \n" +
                "                            <div id=\"subview_container\">\n" +
                "\n" +
                "                                <script type=\"text/javascript\">\n" +
                "                                    _menu_id = 'study_centre';\n" +
                "                                </script>\n" +
                "\n" +
                "                                <div id=\"dict_content\">\n" +
                "                              \n" +
                "                                    <div id=\"activityengine_container\">\n" +
                "                                        <div id=\"activity_container\">\n" +
                "                                            <div id=\"activity_area\">" + page + "</div>\n" +
                "                                        </div>\n" +
                "                                    </div>\n" +
                "                                </div>\n" +
                "                            </div>\n" +
                "                        </div>\n" +
                "                    </div>\n" +
                "                </div>\n" +
                "            </div>\n" +
                "        </div></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/init_t.js\"></script>\n" +
                "</body>\n" +
                "</html>", "text/html", "utf-8", null);

    }

    private void toggleLeftMenu() {
        // Visibility GONE is the closed state: opening slides in both the wrapper and the menu and
        // shows the arr_pre arrow, while closing slides out only the wrapper and shows arr_next.
        if (leftWrapLayout.getVisibility() == View.GONE) {
            leftWrapLayout.setVisibility(View.VISIBLE);
            animationHelper.startAnimation(getActivity(), leftWrapLayout, R.anim.slide_show_right);
            animationHelper.startAnimation(getActivity(), leftMenuLayout, R.anim.slide_show_right);
            menuArrowImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arr_pre));
        } else {
            leftWrapLayout.setVisibility(View.GONE);
            animationHelper.startAnimation(getActivity(), leftWrapLayout, R.anim.slide_hide_left);
            menuArrowImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arr_next));
        }
    }

    private void loadCategories()
    {
        // Final copies let the anonymous callbacks read the category and append to the shared
        // list.
        final TestCategory currentCategory = testCategory;
        final  ArrayList<RecipeItem> categories = new ArrayList<>();

        categoryRepository.loadCategories(currentCategory, new ResultCallback() {
            @Override
            public void onError(Object obj) {

                handleError((ArrayList<TestCategory>) obj);
            }

            public void handleError(ArrayList<TestCategory> categories)
            {

            }

            public void showCategories(final ArrayList<TestCategory> loadedCategories)
            {
                for(int i = 0; i < loadedCategories.size(); i++) {

                    final int finalI = i;

                    // One lesson request per subcategory; finalI keeps that subcategory's position
                    // so its callback can label the item and tell whether it is the first.
                    categoryRepository.loadUnits(loadedCategories.get(finalI), new ResultCallback() {
                        @Override
                        public void onError(Object obj) {

                            handleError((ArrayList<Lesson>) obj);
                        }

                        public void handleError(ArrayList<Lesson> lessonList)
                        {

                        }

                        public void addRecipe(final ArrayList<Lesson> lessons) {

                            RecipeItem item = new RecipeItem(loadedCategories.get(finalI).getName(), lessons);
                            // Items join the list in the order their callbacks fire, which may
                            // differ from the order of loadedCategories.
                            categories.add(item);

                            // the first category's first lesson is shown initially
                            if (finalI == 0) {

                                // Only the first subcategory sets the starting lesson; if its
                                // lesson list is empty, get(0) throws.
                                currentLesson = lessons.get(0);
                                loadPageHtml();
                            }
                        }

                        @Override
                        public void onSuccess(Object obj) {

                            addRecipe((ArrayList<Lesson>) obj);
                        }
                    });
                }


                // The adapter gets the same categories object that the lesson callbacks append to,
                // so items added after this point are in the adapter's data list.
                lessonAdapter = new RecipeAdapter(getActivity(), categories, new RecipeAdapter.IngredientClickListener() {
                    @Override
                    public void onIngredientClick(Lesson ingred, int indx, int chldIndx) {
                        // currentLesson has to be set before loadPageHtml, which reads it.
                        // toggleLeftMenu then closes the menu, which is open because the tap came
                        // from it.
                        currentLesson = ingred;

                        loadPageHtml();
                        toggleLeftMenu();
                        registerPostListener();
                    }
                });
                lessonAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                    @Override
                    public void onParentExpanded(int position) {
                        // The adapter position is used directly as an index into categories; the
                        // title read here is not used.
                        final RecipeItem item = categories.get(position);
                        item.getTitle();
                    }

                    @Override
                    public void onParentCollapsed(int position) {
                        final RecipeItem item = categories.get(position);
                        item.getTitle();
                    }
                });

                categoryList.setAdapter(lessonAdapter);
                categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            @Override
            public void onSuccess(Object obj) {

                showCategories((ArrayList<TestCategory>) obj);
            }


        });
    }

    private void bindViews()
    {
        // All four layouts and both web views must exist in fragment_page, because loadCategories
        // and onClick use them without null checks.
        wrapperLayout = (RelativeLayout) rootView.findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rlContent);
        leftMenuLayout = (RelativeLayout) rootView.findViewById(R.id.rlMenuLeft);
        leftWrapLayout = (RelativeLayout) rootView.findViewById(R.id.rlWrapLeft);
        menuWebView = (WebView) rootView.findViewById(R.id.webviewMenu);
        menuArrowImage = (ImageView) rootView.findViewById(R.id.ivMenuLeft);
        webView = (WebView) rootView.findViewById(R.id.webview);
        categoryList = (RecyclerView) rootView.findViewById(R.id.reListCategory);

        // These four layouts send their taps to onClick; categoryList is not among them.
        leftMenuLayout.setOnClickListener(this);
        leftWrapLayout.setOnClickListener(this);
        wrapperLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        // Both web views get the same settings. JavaScript is needed for the jQuery and activity
        // scripts that loadPageHtml includes, and webSettings ends up holding webView's settings.
        webSettings = menuWebView.getSettings();
        menuWebView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        menuWebView.getSettings().setDomStorageEnabled(true);
        menuWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings = webView.getSettings();
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_page, container, false);

        // Order matters: views must be bound and the stores created before loadCategories, whose
        // callbacks use categoryList, webView and categoryRepository.
        bindViews();
        adManager = new AdManager(getActivity());
        dataManager = new AdsStore(getActivity());
        // dataManager has to exist first, since the streak check in registerPostListener reads
        // accountInfo.
        accountInfo = dataManager.getAds();
        categoryRepository = new TestStore(getActivity());
        loadCategories();

        // A second AdManager places the banner, using the wrapper and content layouts that
        // bindViews has already found.
        AdManager adsManager = new AdManager(getActivity());
        adsManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance: with no arguments, getArguments returns null
        // and the next line throws.
        Bundle bundle = getArguments();
        pageIndex = bundle.getInt("ARG_PAGE");
        testCategory = (TestCategory) bundle.getSerializable("TEST_CATEGORY");

        // Runs before onCreateView in the fragment lifecycle, so testCategory is ready when
        // loadCategories reads it.
        CommonUtils.setFullScreen(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The menu handle toggles the menu. Taps on the wrapper or content only close it, and only
        // when it is open; for example, a content tap with the menu closed changes nothing. A tap
        // on rlWrapLeft matches no branch.
        if (R.id.rlMenuLeft == id) {
            toggleLeftMenu();
        } else if ((R.id.rlWrapper == id && leftWrapLayout.getVisibility() == View.VISIBLE) ||
                (R.id.rlContent == id && leftWrapLayout.getVisibility() == View.VISIBLE)) {
            // Repeats the closing branch of toggleLeftMenu: hide, slide out, arr_next arrow.
            leftWrapLayout.setVisibility(View.GONE);
            animationHelper.startAnimation(getActivity(), leftWrapLayout, R.anim.slide_hide_left);
            menuArrowImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arr_next));
        }
    }
}
