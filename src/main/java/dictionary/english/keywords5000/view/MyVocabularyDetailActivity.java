/*
 * Shows the saved vocabulary entries of one group, which arrives as a Lesson2 in the
 * "VOCABULARY_GROUP" extra. Entries are loaded from VocabularyDao through an asynchronous
 * callback, and each load replaces the list and rebuilds the adapter. Tapping an entry opens a
 * detail screen chosen by the entry's label. The more button opens a popup whose remove row
 * deletes that one entry, and the top delete icon deletes the whole group. Each successful delete
 * reloads the list, and the selectedIndex field carries the tapped position from the popup to the
 * delete dialog.
 */
package dictionary.english.keywords5000.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.WordAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.VocabularyDao;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class MyVocabularyDetailActivity extends BaseAppCompatActivity implements View.OnClickListener
{
    RecyclerView vocabularyList;
    RelativeLayout editLayout;
    RelativeLayout removeLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    RelativeLayout topBarLayout;
    ImageView closeButton;
    ImageView deleteButton;
    TextView titleText;
    TextView notificationText;
    /**
     * Created in onCreate before the first load, then shared by loading, single delete and group
     * delete.
     */
    VocabularyDao vocabularyManager = null;
    Lesson2 vocabularyGroup = null;
    WordAdapter vocabularyAdapter = null;
    /**
     * Replaced by each successful load, so selectedIndex always points into the most recently
     * loaded list.
     */
    ArrayList<Session> vocabularyItems = new ArrayList<>();
    PopupWindow morePopup = null;
    /**
     * Written by onMoreClick and read later by confirmDeleteItem and its Yes handler. It must
     * still match vocabularyItems when those run.
     */
    int selectedIndex = 0;

    /**
     * Builds a new popup on every call and overwrites morePopup, so onClick always dismisses the
     * latest one. Both rows send their clicks to this activity's onClick.
     */
    private void showMoreMenu(final View selectedView)
    {
        View popupView = getLayoutInflater().inflate(R.layout.activity_my_vocabulary_more_item, null);

        editLayout = (RelativeLayout) popupView.findViewById(R.id.rlEdit);
        removeLayout = (RelativeLayout) popupView.findViewById(R.id.rlRemove);
        // The edit row is hidden, so only the remove row can be tapped, even though both get a
        // listener.
        editLayout.setVisibility(View.GONE);
        editLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);

        morePopup = new PopupWindow(this);
        morePopup.setContentView(popupView);
        morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);
        // A background drawable is set together with outside-touchable so a tap outside the popup
        // dismisses it.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        // Anchors the popup just below the row's more view passed in by the adapter.
        morePopup.showAsDropDown(selectedView);
    }

    /**
     * Must run after setContentView, because every later method uses these fields, including
     * topBarLayout in applyStatusBarColor.
     */
    private void bindViews()
    {
        wrapperLayout = findViewById(R.id.rlWrapper);
        contentLayout = findViewById(R.id.rlContent);
        closeButton = findViewById(R.id.ivClose);
        titleText = findViewById(R.id.tvTitle);
        vocabularyList = findViewById(R.id.recyclerList);
        topBarLayout = findViewById(R.id.rlTopBar);
        notificationText = findViewById(R.id.tvNotification);
        deleteButton = findViewById(R.id.ivDelete);

        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * The stored theme string must be a format Color.parseColor accepts, such as "#RRGGBB", or
     * parseColor throws. Only API 21 and up tint the status bar, but the top bar is coloured on
     * every version.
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
     * Called from onCreate and after each successful delete. The list is always rebuilt from
     * scratch with a new adapter rather than changed in place.
     */
    private void loadVocabulary()
    {
        vocabularyManager.getVocabulariesByGroup(vocabularyGroup, new ResultCallback<ArrayList<Session>>()
        {
            @Override
            public void onSuccess(ArrayList<Session> result)
            {
                vocabularyItems = result;

                // An empty result hides the list and shows the notification text instead. After
                // deleting a whole group, the reload takes this branch.
                if (vocabularyItems.size() > 0)
                {
                    notificationText.setVisibility(View.GONE);
                    vocabularyList.setVisibility(View.VISIBLE);

                    vocabularyAdapter = new WordAdapter(MyVocabularyDetailActivity.this, vocabularyItems, new WordAdapter.WordClickListener()
                    {
                        @Override
                        public void onItemClick(Session selectedItem, int position)
                        {
                            Bundle bundle;
                            Intent detailIntent;

                            // The label picks both the Session part that is sent and the target
                            // screen. Each target gets a one-element list at index 0 inside a
                            // bundle under its own key. For example, "thesaurus" sends getGroup()
                            // to ThesaurusDetailActivity under "THESAURUS".
                            if (selectedItem.getLabel().equals("dictionary")) {
                                ArrayList<Object> selectedObjects = new ArrayList<Object>();
                                selectedObjects.add(selectedItem.getItem());

                                detailIntent = new Intent(MyVocabularyDetailActivity.this, WordDetailActivity.class);
                                bundle = new Bundle();
                                bundle.putSerializable("objects", selectedObjects);
                                bundle.putInt("index", 0);
                                // Only the word screen receives a "type" entry; the other branches
                                // do not add one.
                                bundle.putString("type", "");
                                detailIntent.putExtra("WORD", bundle);
                            }else if(selectedItem.getLabel().equals("thesaurus")) {
                                ArrayList<Object> selectedObjects = new ArrayList<Object>();
                                selectedObjects.add(selectedItem.getGroup());

                                detailIntent = new Intent(MyVocabularyDetailActivity.this, ThesaurusDetailActivity.class);
                                bundle = new Bundle();
                                bundle.putSerializable("objects", selectedObjects);
                                bundle.putInt("index", 0);
                                detailIntent.putExtra("THESAURUS", bundle);
                            }else if(selectedItem.getLabel().equals("collocation")) {
                                ArrayList<Object> selectedObjects = new ArrayList<Object>();
                                selectedObjects.add(selectedItem.getOption());

                                detailIntent = new Intent(MyVocabularyDetailActivity.this, CollocationsDetailActivity.class);
                                bundle = new Bundle();
                                bundle.putSerializable("objects", selectedObjects);
                                bundle.putInt("index", 0);
                                detailIntent.putExtra("COLLOCATIONS", bundle);

                                // Collocations open without the slide transition
                                startActivity(detailIntent);
                                // Returning here skips the shared startActivity and slide
                                // transition at the end of this method.
                                return;
                            }else if(selectedItem.getLabel().equals("culture")) {
                                ArrayList<Object> selectedObjects = new ArrayList<Object>();
                                selectedObjects.add(selectedItem.getOutcome());

                                detailIntent = new Intent(MyVocabularyDetailActivity.this, CultureDetailActivity.class);
                                bundle = new Bundle();
                                bundle.putSerializable("objects", selectedObjects);
                                bundle.putInt("index", 0);
                                detailIntent.putExtra("CULTURE", bundle);
                            }else{
                                // Any label other than the four handled ones opens nothing.
                                return;
                            }

                            startActivity(detailIntent);
                            // The slide animation is applied right after startActivity. It covers
                            // the dictionary, thesaurus and culture screens.
                            overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                        }

                        @Override
                        public void onMoreClick(Session selectedItem, int position, View itemView)
                        {
                            // Saves the position so the delete dialog later names and removes this
                            // same entry.
                            selectedIndex = position;
                            showMoreMenu(itemView);
                        }
                    });

                    vocabularyList.setItemAnimator(new DefaultItemAnimator());
                    vocabularyList.setAdapter(vocabularyAdapter);
                }
                else
                {
                    vocabularyList.setVisibility(View.GONE);
                    notificationText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ArrayList<Session> error)
            {
            }
        });
    }

    /**
     * Asks for confirmation, then deletes every entry of the current group through the DAO.
     */
    private void confirmDeleteAll()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete all ?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                vocabularyManager.deleteVocabulariesByGroup(vocabularyGroup, new ResultCallback<Boolean>()
                {
                    @Override
                    public void onSuccess(Boolean result)
                    {
                        loadVocabulary();
                        Toast.makeText(MyVocabularyDetailActivity.this, "Delete vocabulary success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Boolean error)
                    {
                    }
                });

                // The dialog closes right away without waiting for the asynchronous delete. The
                // reload and toast happen later, in onSuccess.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons are looked up only after show(), because an AlertDialog creates its buttons
        // when it is shown.
        dialog.getButton (AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Each entry is named by the object of its label, as the list shows it.
     */
    private void confirmDeleteItem()
    {
        // Uses the position saved by onMoreClick.
        Session item = vocabularyItems.get(selectedIndex);
        // A "collocation" entry, for example, is named by getOption().getWord(). Any label not
        // matched earlier, including "culture", falls through to getOutcome().
        String objectName = item.getLabel().equals("dictionary") ? item.getItem().getWord() : item.getLabel().equals("thesaurus") ? item.getGroup().getWord() : item.getLabel().equals("collocation") ? item.getOption().getWord() : item.getOutcome().getWord();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete \"" + objectName + "\" ?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Looks up the entry again by selectedIndex when Yes is pressed and deletes it by
                // its id. A successful delete then reloads the whole list.
                vocabularyManager.deleteVocabulary(vocabularyItems.get(selectedIndex).getId(), new ResultCallback<Boolean>()
                {
                    @Override
                    public void onSuccess(Boolean result)
                    {
                        loadVocabulary();
                        Toast.makeText(MyVocabularyDetailActivity.this, "Delete vocabulary success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Boolean error)
                    {
                    }
                });

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton (AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Receives clicks from the close icon, the delete icon and the popup's remove row.
     */
    @Override
    public void onClick(View sender)
    {
        int id = sender.getId();

        if (id == R.id.ivClose)
        {
            finish();
        }
        else if (id == R.id.ivDelete)
        {
            confirmDeleteAll();
        }
        else if (id == R.id.rlRemove)
        {
            // morePopup is set here, because rlRemove exists only inside the popup built by
            // showMoreMenu. The popup is closed before the confirmation dialog opens.
            morePopup.dismiss();
            confirmDeleteItem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view has to be set first, because bindViews looks up views in this layout.
        setContentView(R.layout.activity_my_vocabulary_detail);

        vocabularyManager = new VocabularyDao(this);

        bindViews();
        applyStatusBarColor();

        // The extra must hold a Lesson2, since its title is read on the next line.
        vocabularyGroup = (Lesson2)getIntent().getSerializableExtra("VOCABULARY_GROUP");
        titleText.setText(vocabularyGroup.getTitle());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The layout manager is attached before the first load so the RecyclerView can lay out the
        // adapter when it arrives.
        vocabularyList.setLayoutManager(layoutManager);

        loadVocabulary();

        AdManager adManager = new AdManager(this);
        // The banner is placed using the wrapper and content layouts bound earlier.
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
