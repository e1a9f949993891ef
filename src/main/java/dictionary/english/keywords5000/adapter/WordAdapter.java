/*
 * Shows a searchable list of Session entries in a RecyclerView and plays an entry's pronunciation
 * when tapped. A session's label chooses which of its four nested records supplies the word, type
 * and audio name. onBindViewHolder fills the row from that record and wires three tap targets: the
 * row and the more area call a WordClickListener, and the phonetic area starts an AudioPlayTask.
 * getFilter narrows allItems by word prefix into filteredItems, and filteredItems is what the list
 * counts and binds, so positions given to the listener index filteredItems. During playback the
 * speaker icon gives way to an animated wave, and the speaker returns when playback completes.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.audio.AudioPlayTask;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.PermissionChecker;

import java.io.File;
import java.util.ArrayList;

public class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context                 context;
    private WordClickListener       listener;
    private TopicRepository        dataHelper;
    /**
     * At first both fields point to the same list from the constructor. Filtering then sets
     * filteredItems to a new list, or back to allItems for an empty query, and the shown code
     * never changes allItems itself.
     */
    private ArrayList<Session> allItems      = new ArrayList<>();
    public  ArrayList<Session> filteredItems = new ArrayList<>();
    /**
     * Holds the wave animation of the row whose streamed playback started last, so that onComplete
     * can stop it.
     */
    AnimationDrawable currentAnimation = null;

    public WordAdapter(Context context, ArrayList<Session> items, WordClickListener listener) {
        this.context = context;
        this.allItems = items;
        this.filteredItems = items;
        this.listener = listener;
        this.dataHelper = new TopicRepository(context);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Keeps the items whose word starts with the query, ignoring case.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // The query is upper-cased once here, and each word is upper-cased below, so the
                // query "ab" matches "Abandon".
                charString = charString.toUpperCase();

                ArrayList<Session> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // An empty query restores the full list itself, not a copy of it.
                    filteredList = allItems;
                } else {
                    filteredList.clear();
                    for (Session row : allItems) {
                        // The prefix test always reads getItem().getWord(), whatever the session's
                        // label.
                        if (row.getItem().getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list and then notifying redraws every row, so positions captured in
                // earlier binds refer to the old list.
                filteredItems = (ArrayList<Session>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        if (filteredItems == null) return 0;
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WordViewHolder) {
            final WordViewHolder wordHolder = (WordViewHolder) holder;
            final Session session = filteredItems.get(position);
            // These defaults stay empty for any field that a label does not supply. A thesaurus
            // row, for example, has no type or phonetic, and an unrecognised label leaves all four
            // fields empty.
            String wordItem = "";
            String type = "";
            String phonetic = "";
            String audioName = "";
            // Only dictionary entries supply a phonetic. The tag letters W, T, Co and Cu show
            // which nested record the row came from.
            if (session.getLabel().equals("dictionary")) {
                wordItem =session.getItem().getWord();
                type = session.getItem().getType();
                phonetic = session.getItem().getPhonetic();
                audioName = session.getItem().getBreAudio();
                wordHolder.typeShowText.setText("W");
            }
            else if (session.getLabel().equals("thesaurus")) {
                wordItem =session.getGroup().getWord();
                audioName = session.getGroup().getBreAudio();
                wordHolder.typeShowText.setText("T");
            }
            else if (session.getLabel().equals("collocation")) {
                wordItem = session.getOption().getWord();
                type = session.getOption().getType();
                audioName = session.getOption().getBreAudio();
                wordHolder.typeShowText.setText("Co");
            }
            else if (session.getLabel().equals("culture")) {
                wordItem = session.getOutcome().getWord();
                type = session.getOutcome().getType();
                audioName = session.getOutcome().getBreAudio();
                wordHolder.typeShowText.setText("Cu");
            }
            // The word is rendered as HTML, while type and phonetic are set as plain text.
            wordHolder.wordText.setText(Html.fromHtml(wordItem));
            wordHolder.typeText.setText(type);
            // The play icon is forced visible because playback callbacks may have hidden it on
            // this recycled row.
            wordHolder.playIcon.setVisibility(View.VISIBLE);
            // A phonetic "ei" is shown as "/ei/", and an empty one leaves the text blank rather
            // than showing "//".
            wordHolder.phoneticText.setText(phonetic.length()>0?("/" + phonetic + "/"):"");
            // With no audio name there is nothing to play, so the tap area is hidden; otherwise it
            // is shown again, as the row may be recycled from one without audio.
            if (audioName.length()==0) wordHolder.phoneticLayout.setVisibility(View.GONE);
            else wordHolder.phoneticLayout.setVisibility(View.VISIBLE);

            // position is the final parameter, so the listener gets the index into filteredItems
            // from when the row was bound.
            wordHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(session, position);
                }
            });

            wordHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMoreClick(session, position, wordHolder.moreIcon);
                }
            });

            // Plays the pronunciation from local storage if present, otherwise streams it.
            final String filename = audioName;
            wordHolder.phoneticLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Toast toast = null;
                        if (filename.length()>0) {
                            // A local copy is looked for under a fixed folder in external storage,
                            // named by the audio file name.
                            File file = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + filename);
                            if (file.exists()) {
                                // The local file is played only when the app has storage
                                // permission; without it, the tap ends with a short toast.
                                if (PermissionChecker.hasStoragePermission(context)) {
                                    // Clearing the bitmap and setting the wave drawable as the
                                    // background makes the animation the visible image. The
                                    // animation is fetched right after this, so the callbacks
                                    // start and stop that same instance.
                                    wordHolder.playIcon.setImageBitmap(null);
                                    wordHolder.playIcon.setBackgroundResource(R.drawable.wave_animation);
                                    final AnimationDrawable background = (AnimationDrawable) wordHolder.playIcon.getBackground();
                                    // The icon becomes a 22 dp square converted to pixels by
                                    // screen density, for example 44 px at density 2.0.
                                    RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                                    rlLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    wordHolder.playIcon.setLayoutParams(rlLayoutParam);
                                    String audioFile = file.getAbsolutePath();
                                    // The callbacks show the progress bar when the task starts and
                                    // show the running wave once playback begins. On completion
                                    // they restore the speaker icon.
                                    new AudioPlayTask(context, audioFile, "", new AudioPlayTask.PlaybackCallback() {
                                        @Override
                                        public void onStart() {
                                            wordHolder.playIcon.setVisibility(View.GONE);
                                            wordHolder.progressBar.setVisibility(View.VISIBLE);

                                        }
                                        @Override
                                        public void onPlaybackStarted() {
                                            wordHolder.playIcon.setVisibility(View.VISIBLE);
                                            wordHolder.progressBar.setVisibility(View.GONE);
                                            background.start();
                                        }

                                        @Override
                                        public void onComplete() {
                                            background.stop();
                                            wordHolder.playIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                                            // On completion the speaker icon goes back to 18 by 16
                                            // dp, centred as before.
                                            RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams((int) (18 * context.getResources().getDisplayMetrics().density), (int) (16 * context.getResources().getDisplayMetrics().density));
                                            rlLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            wordHolder.playIcon.setLayoutParams(rlLayoutParam);
                                        }
                                    }).execute();
                                    // Returning here skips the toast at the end, which only
                                    // reports the cases where nothing plays.
                                    return;
                                }
                                else {
                                    toast = Toast.makeText(context, "No file permissions", Toast.LENGTH_SHORT);
                                }
                            }
                            else {
                                // Without a local copy, the audio is streamed by file name from a
                                // remote folder, but only when a network is available.
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    wordHolder.playIcon.setImageBitmap(null);
                                    wordHolder.playIcon.setBackgroundResource(R.drawable.wave_animation);
                                    RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                                    rlLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    wordHolder.playIcon.setLayoutParams(rlLayoutParam);
                                    String audioFile = "http://audio.example/resources/longman/english/mp3/" + filename;
                                    new AudioPlayTask(context, audioFile, "", new AudioPlayTask.PlaybackCallback() {
                                        @Override
                                        public void onStart() {
                                            wordHolder.playIcon.setVisibility(View.GONE);
                                            wordHolder.progressBar.setVisibility(View.VISIBLE);

                                        }

                                        @Override
                                        public void onPlaybackStarted() {
                                            // Unlike the local branch, this branch reads the
                                            // animation from the icon when playback starts and
                                            // keeps it in currentAnimation for onComplete to stop.
                                            currentAnimation = (AnimationDrawable) wordHolder.playIcon.getBackground();
                                            wordHolder.playIcon.setVisibility(View.VISIBLE);
                                            wordHolder.progressBar.setVisibility(View.GONE);
                                            currentAnimation.start();
                                        }

                                        @Override
                                        public void onComplete() {
                                            currentAnimation.stop();
                                            wordHolder.playIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                                            RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams((int) (18 * context.getResources().getDisplayMetrics().density), (int) (16 * context.getResources().getDisplayMetrics().density));
                                            rlLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            wordHolder.playIcon.setLayoutParams(rlLayoutParam);
                                        }
                                    }).execute();
                                    return;
                                } else {
                                    // With no network and no local file, the tap only shows the
                                    // no_network string.
                                    toast = Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            // bind hides the phonetic layout when the audio name is empty, so this
                            // message can show only if the layout is visible anyway.
                            toast = Toast.makeText(context, "Empty", Toast.LENGTH_SHORT);
                        }
                        // Each branch that does not return sets a toast, so one message shows per
                        // unsuccessful tap.
                        toast.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_vocabulary_list_item, parent, false);
        return new WordViewHolder(view);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so that each bind can reuse
     * them.
     */
    public class WordViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout phoneticLayout;
        public RelativeLayout itemLayout;
        public TextView       wordText;
        public TextView       typeText;
        public TextView       phoneticText;
        public ImageView      playIcon;
        public ProgressBar progressBar;
        public RelativeLayout moreLayout;
        public ImageView moreIcon;
        public TextView typeShowText;

        public WordViewHolder(View itemView) {
            super(itemView);
            phoneticLayout = (RelativeLayout) itemView.findViewById(R.id.rlPhatAm);
            wordText = (TextView) itemView.findViewById(R.id.tvWord);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            phoneticText = (TextView) itemView.findViewById(R.id.tvPhienam);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlItem);
            playIcon = (ImageView) itemView.findViewById(R.id.ivPhatAm);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarPhatAm);
            typeShowText = (TextView) itemView.findViewById(R.id.tvTypeShow);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.rlMore);
            moreIcon = (ImageView) itemView.findViewById(R.id.ivMore);
        }
    }

    /**
     * onMoreClick gets the tapped more icon together with the session and its index in
     * filteredItems.
     */
    public static abstract class WordClickListener {
        public abstract void onItemClick(Session session, int position);

        public abstract void onMoreClick(Session session, int position, View view);
    }
}
