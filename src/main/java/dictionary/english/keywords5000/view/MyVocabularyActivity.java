/*
 * Lists the user's vocabulary groups from VocabularyDao and lets the user create, edit and remove
 * them through two popups and a confirmation dialog. loadGroups replaces the groups list through a
 * callback and rebuilds the RecyclerView adapter; a row's more button records selectedPosition and
 * opens the edit/remove popup. Create and edit share one form popup, with formMode choosing which
 * one it is; the form's icon is picked in MyVocabularyIconActivity and comes back through
 * onActivityResult. Each successful insert, update or status change runs loadGroups again. Every
 * click, including those inside the popups, goes to the single onClick, which dispatches by view
 * id.
 */
package dictionary.english.keywords5000.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.GroupAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.VocabularyDao;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class MyVocabularyActivity extends BaseAppCompatActivity implements View.OnClickListener {
    RelativeLayout contentLayout;
    RelativeLayout wrapperLayout;
    ImageView closeButton;
    /**
     * Recreated on every more click; both the edit and the remove paths dismiss it.
     */
    PopupWindow moreMenuPopup = null;
    VocabularyDao repository = null;
    RecyclerView groupList;
    GroupAdapter groupAdapter = null;
    /**
     * Replaced wholesale on each successful load; selectedPosition indexes into this list.
     */
    ArrayList<Lesson2> groups = new ArrayList<>();
    /**
     * Set by a row's more button and read by the edit form, saveGroup and confirmDelete, so all of
     * them act on the same row.
     */
    int selectedPosition;

    RelativeLayout editLayout;
    RelativeLayout removeLayout;
    RelativeLayout topBarLayout;
    RelativeLayout addCircleLayout;
    ImageView addGroupButton;

    TextView titleText;
    EditText groupNameInput;

    RelativeLayout createIconLayout;
    ImageView createIconView;
    TextView okButton;
    TextView cancelButton;
    /**
     * Name of a drawable resource, stored in a group's description field; create mode resets it to
     * "voca_29".
     */
    String selectedIcon = "voca_29";
    /**
     * Recreated each time the form opens, so cancel, save and icon results act on the form
     * currently shown.
     */
    PopupWindow groupDialog = null;
    // 1 = create a new group, 2 = edit the selected group
    int formMode;


    /**
     * Builds a fresh edit/remove popup under the tapped row's more icon. A non-null background,
     * here an empty BitmapDrawable, is what lets outside touches dismiss the popup on older
     * Android versions.
     */
    private void showMoreMenu(View anchorView) {
        // Inflated with no parent, so the popup's size comes from the width and height set below
        // rather than from the layout root.
        View popupView = this.getLayoutInflater().inflate(R.layout.activity_my_vocabulary_more_item, null);
        editLayout = (RelativeLayout) popupView.findViewById(R.id.rlEdit);
        removeLayout = (RelativeLayout) popupView.findViewById(R.id.rlRemove);
        editLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        this.moreMenuPopup = new PopupWindow(this);
        this.moreMenuPopup.setContentView(popupView);
        this.moreMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.moreMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.moreMenuPopup.setOutsideTouchable(true);
        this.moreMenuPopup.setFocusable(true);
        this.moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        this.moreMenuPopup.showAsDropDown(anchorView);
    }

    private void bindViews() {
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        closeButton = (ImageView) findViewById(R.id.ivClose);

        groupList = (RecyclerView) findViewById(R.id.recyclerList);

        topBarLayout = (RelativeLayout) findViewById(R.id.rlTopBar);
        addCircleLayout = (RelativeLayout) findViewById(R.id.rlWrapAddCircle);
        addGroupButton = (ImageView) findViewById(R.id.ivAddGroupWord);

        closeButton.setOnClickListener(this);
        addCircleLayout.setOnClickListener(this);
        addGroupButton.setOnClickListener(this);
    }

    /**
     * Asks the DAO for all groups; the result is cast to ArrayList<Lesson2>, so any other type
     * from the callback would throw ClassCastException. A failure does nothing, leaving the
     * current list on screen.
     */
    private void loadGroups() {
        this.repository.loadGroups(new ResultCallback() {
            @Override
            public void onError(Object error) {
                onGroupsFailed((ArrayList<Lesson2>) error);
            }

            void onGroupsFailed(ArrayList<Lesson2> groups) {

            }

            @Override
            public void onSuccess(Object data) {
                showGroups((ArrayList<Lesson2>) data);
            }

            void showGroups(ArrayList<Lesson2> groups) {
                MyVocabularyActivity.this.groups = groups;
                // Example: zero groups hides the list and shows the add circle instead; one or
                // more groups show the list and a newly built adapter.
                if (groups.size() > 0) {
                    groupList.setVisibility(View.VISIBLE);
                    addCircleLayout.setVisibility(View.GONE);
                    groupAdapter = new GroupAdapter(MyVocabularyActivity.this, groups, new GroupAdapter.GroupClickListener() {
                        @Override
                        public void onItemClick(Lesson2 lesson, int pos) {
                            Intent intent = new Intent(MyVocabularyActivity.this, MyVocabularyDetailActivity.class);
                            // Passes the whole Lesson2 as an extra, so Lesson2 must be
                            // Serializable or Parcelable for putExtra to accept it.
                            intent.putExtra("VOCABULARY_GROUP", lesson);
                            startActivity(intent);
                        }

                        @Override
                        public void onMoreClick(Lesson2 lesson, int pos, ImageView anchor) {
                            // The position is stored before the popup opens so that Edit and
                            // Remove know which row they act on.
                            selectedPosition = pos;
                            showMoreMenu(anchor);
                        }
                    });
                    groupList.setItemAnimator(new DefaultItemAnimator());
                    groupList.setAdapter(groupAdapter);
                } else {
                    groupList.setVisibility(View.GONE);
                    addCircleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs only from onCreate, so a theme change made elsewhere shows here the next time this
     * activity is created.
     */
    private void applyStatusBarColor() {
        final String themeColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        topBarLayout.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * Only an empty name is rejected; the text is not trimmed, so a name made only of spaces is
     * saved. On failure the callbacks do nothing and the form stays open.
     */
    private void saveGroup() {
        String name = groupNameInput.getText().toString();

        if (name.equals("") || name.length() <= 0) {
            Toast.makeText(this, "Please fill out name field", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create mode inserts a new group whose description holds the chosen icon name; on success
        // the form closes, the list reloads and a toast confirms.
        if (formMode == 1) {
            Lesson2 group = new Lesson2();
            group.setTitle(name);
            group.setDescription(selectedIcon);
            repository.insertGroup(group, new ResultCallback() {
                @Override
                public void onError(Object error) {
                    onSaveFailed((Boolean) error);
                }

                void onSaveFailed(Boolean status) {

                }

                @Override
                public void onSuccess(Object data) {
                    onSaveSuccess((Boolean) data);
                }

                void onSaveSuccess(Boolean status) {
                    groupDialog.dismiss();
                    loadGroups();
                    Toast.makeText(MyVocabularyActivity.this, "Add vocabulary group success", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (formMode == 2) {
            // Edit mode builds a fresh Lesson2 carrying only the selected group's id, the new
            // title and the icon; every other field keeps the default of a new Lesson2.
            Lesson2 group = new Lesson2();
            group.setId(groups.get(selectedPosition).getId());
            group.setTitle(name);
            group.setDescription(selectedIcon);
            repository.updateGroup(group, new ResultCallback() {
                @Override
                public void onError(Object error) {
                    onSaveFailed((Boolean) error);
                }

                void onSaveFailed(Boolean status) {

                }

                @Override
                public void onSuccess(Object data) {
                    onSaveSuccess((Boolean) data);
                }

                void onSaveSuccess(Boolean status) {
                    groupDialog.dismiss();
                    loadGroups();
                    Toast.makeText(MyVocabularyActivity.this, "Update vocabulary group success", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Inflates a new form each time, so the form fields always point at the popup being shown.
     * Create mode resets the icon name but leaves the image at the layout's default; edit mode
     * fills in the name and resolves the stored icon name to a drawable id, which getIdentifier
     * returns as 0 when no drawable has that name.
     */
    private void showGroupForm() {
        View popupView = this.getLayoutInflater().inflate(R.layout.activity_my_vocabulary_add_group, null);

        titleText = (TextView) popupView.findViewById(R.id.tvTitle);

        createIconLayout = (RelativeLayout) popupView.findViewById(R.id.rlCreateIcon);
        createIconView = (ImageView) popupView.findViewById(R.id.ivCreateIcon);
        cancelButton = (TextView) popupView.findViewById(R.id.tvCreateCancel);
        okButton = (TextView) popupView.findViewById(R.id.tvCreateOk);
        groupNameInput = (EditText) popupView.findViewById(R.id.edAddGroupVocabulary);

        if (formMode == 1) {
            selectedIcon = "voca_29";
            okButton.setText("Create");
            titleText.setText("Create group vocabulary");
        } else if (formMode == 2) {
            titleText.setText("Update group vocabulary");
            okButton.setText("Update");
            groupNameInput.setText(groups.get(selectedPosition).getTitle());
            selectedIcon = groups.get(selectedPosition).getDescription();
            int id = this.getResources().getIdentifier(selectedIcon, "drawable", this.getPackageName());
            createIconView.setImageResource(id);
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        createIconLayout.setOnClickListener(this);

        this.groupDialog = new PopupWindow(this);
        this.groupDialog.setContentView(popupView);
        this.groupDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.groupDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.groupDialog.setOutsideTouchable(true);
        this.groupDialog.setFocusable(true);
        this.groupDialog.setBackgroundDrawable(new BitmapDrawable());
        this.groupDialog.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Closes the edit/remove popup before opening the form; formMode is already 2, set by onClick.
     */
    private void editGroup() {
        this.moreMenuPopup.dismiss();
        this.showGroupForm();
    }

    /**
     * Asks for confirmation using the selected group's title. Yes passes that group to
     * updateGroupStatus, and the list reloads on success; both buttons also close the edit/remove
     * popup.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete \"" + groups.get(this.selectedPosition).getTitle() + "\" ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                repository.updateGroupStatus(groups.get(selectedPosition), new ResultCallback() {
                    @Override
                    public void onError(Object error) {
                        onDeleteFailed((Boolean)error);
                    }

                    void onDeleteFailed(Boolean status) {

                    }

                    @Override
                    public void onSuccess(Object data) {
                        onDeleteSuccess((Boolean)data);
                    }

                    void onDeleteSuccess(Boolean status) {
                        loadGroups();
                        Toast.makeText(MyVocabularyActivity.this, "Delete vocabulary group success", Toast.LENGTH_SHORT).show();
                    }
                });

                // The popup and dialog close right after the request is made, without waiting for
                // its callback.
                moreMenuPopup.dismiss();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                moreMenuPopup.dismiss();
                dialog.dismiss();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();

        // Buttons are recolored after show() because AlertDialog creates its buttons only when the
        // dialog is shown; getButton returns null before that.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 (the icon picker) with result code 101 changes the icon; any other
        // result, such as leaving the picker without choosing, keeps the current icon.
        if (requestCode == 100 && resultCode == 101) {
            selectedIcon = (String) data.getSerializableExtra("ICON");
            int id = getResources().getIdentifier(selectedIcon, "drawable", this.getPackageName());
            createIconView.setImageResource(id);
        }
    }

    /**
     * Example: tapping the add circle sets formMode to 1 and opens an empty form; tapping Edit in
     * a row's popup sets it to 2 and opens the form filled from groups[selectedPosition].
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivClose) {
            this.finish();
        } else if (id == R.id.rlWrapAddCircle || id == R.id.ivAddGroupWord) {
            formMode = 1;
            showGroupForm();
        } else if (id == R.id.tvCreateOk) {
            saveGroup();
        } else if (id == R.id.tvCreateCancel) {
            groupDialog.dismiss();
        } else if (id == R.id.rlCreateIcon) {
            Intent intent = new Intent(this, MyVocabularyIconActivity.class);
            intent.putExtra("ICON", selectedIcon);
            startActivityForResult(intent, 100);
        } else if (id == R.id.rlEdit) {
            formMode = 2;
            editGroup();
        } else if (id == R.id.rlRemove) {
            confirmDelete();
        }
    }

    /**
     * The DAO must exist before loadGroups, bindViews must run before applyStatusBarColor because
     * it colors topBarLayout, and the layout manager is set before any adapter arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vocabulary);
        repository = new VocabularyDao(this);

        bindViews();
        applyStatusBarColor();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        groupList.setLayoutManager(linearLayoutManager);

        loadGroups();

        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout,contentLayout);
    }
}
