/*
 * Lists Thesaurus entries with a word, a favourite toggle and, when the entry has an audio file
 * name, a speaker button that streams its pronunciation. The constructor keeps the given list as
 * allItems, the full set, and as items, the shown set. getFilter's prefix search builds a new
 * shown list from allItems and swaps it in, and binding always reads items. Favourite state goes
 * through a ThesaurusRepository made from the context, row taps go to the ThesaurusClickListener,
 * and AudioPlayTask callbacks switch the speaker icon, progress bar and wave animation.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.audio.AudioPlayTask;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.ThesaurusRepository;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.utils.NetworkUtils;

import java.util.ArrayList;

public class ThesaurusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private ThesaurusRepository favoriteManager;
    /**
     * Full, unfiltered list; every filter pass starts from it.
     */
    private ArrayList<Thesaurus> allItems = new ArrayList<>();
    /**
     * Shown list. At first it is the very list given to the constructor. After filtering it is
     * either a new list of matches or, for an empty query, allItems itself.
     */
    public ArrayList<Thesaurus> items = new ArrayList<>();
    /**
     * Wave animation taken from the speaker icon's background when playback begins;
     * onPlaybackStarted starts it and onComplete stops it.
     */
    AnimationDrawable speakerAnimation = null;
    private ThesaurusClickListener itemListener;

    public ThesaurusAdapter(Context context, ArrayList<Thesaurus> items, ThesaurusClickListener itemListener) {
        this.context = context;
        this.allItems = items;
        this.items = items;
        this.itemListener = itemListener;
        this.favoriteManager = new ThesaurusRepository(context);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case is ignored by upper-casing both the query and each word, and a word is kept
                // when it starts with the query: "ab" becomes "AB", so "Abandon" ("ABANDON") is
                // kept and "Cab" is not.
                String filterString = constraint.toString().toUpperCase();
                ArrayList<Thesaurus> filteredList = new ArrayList<>();
                if (filterString.isEmpty()) {
                    // An empty query shows everything by handing back the full list itself, not a
                    // copy.
                    filteredList = allItems;
                } else {
                    filteredList.clear();
                    for (Thesaurus item : allItems) {
                        if (item.getWord().toUpperCase().startsWith(filterString)) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<Thesaurus>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_thesaurus, parent, false);
        return new ThesaurusAdapter.ThesaurusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever creates ThesaurusViewHolder, so this check passes for every
        // row.
        if (holder instanceof ThesaurusViewHolder) {
            final ThesaurusViewHolder thesaurusViewHolder = (ThesaurusViewHolder)holder;
            final Thesaurus thesaurus = items.get(position);
            thesaurusViewHolder.wordText.setText(thesaurus.getWord());
            thesaurusViewHolder.typeText.setVisibility(View.GONE);
            // A zero-length audio name hides the speaker area. Holders are reused, so the else
            // branch must show the area again for rows that do have audio.
            if (thesaurus.getBreAudio().length() == 0) {
                thesaurusViewHolder.phoneticLayout.setVisibility(View.GONE);
            } else {
                thesaurusViewHolder.phoneticLayout.setVisibility(View.VISIBLE);
            }
            // The favourite state reaches the icon only through onSuccess. onError leaves the
            // icon as it was.
            favoriteManager.isThesaurusFavourite(thesaurus.getId(), new ResultCallback<Boolean>() {
                @Override
                public void onError(Boolean result) {
                }

                @Override
                public void onSuccess(Boolean result) {
                    // The repository's Boolean becomes the like icon's selected state, which the
                    // like click later reads back.
                    thesaurusViewHolder.likeIcon.setSelected(result);
                }
            });

            thesaurusViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(thesaurus, position);
                }
            });

            thesaurusViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon's selected state is the only record of the current favourite here.
                    // 1 is sent when it is selected and 0 when it is not, and the icon takes
                    // whatever Boolean onSuccess returns.
                    boolean isCurrentFavourite = thesaurusViewHolder.likeIcon.isSelected();
                    favoriteManager.setFavourite(thesaurus.getId(), isCurrentFavourite ? 1 : 0, new ResultCallback<Boolean>() {
                        @Override
                        public void onError(Boolean result) {
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            thesaurusViewHolder.likeIcon.setSelected(result);
                        }
                    });
                }
            });
            thesaurusViewHolder.phoneticLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Toast toast;
                        // There are three outcomes: no audio name shows an "Empty" toast, no
                        // network shows the no_network string, and otherwise playback starts and
                        // the handler returns early.
                        if (thesaurus.getBreAudio().length() <= 0) {
                            toast = Toast.makeText(context, "Empty", Toast.LENGTH_SHORT);
                        } else if (NetworkUtils.isNetworkAvailable(context)) {
                            // The static bitmap is cleared and the wave animation set as
                            // background before playback, because onPlaybackStarted later casts
                            // that background to AnimationDrawable.
                            thesaurusViewHolder.speakerIcon.setImageBitmap(null);
                            thesaurusViewHolder.speakerIcon.setBackgroundResource(R.drawable.wave_animation);
                            // Sizes are given in dp and turned into pixels by the screen density.
                            // At density 2.0 the 22 dp box is 44 by 44 pixels, centred in its
                            // parent.
                            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
                            thesaurusViewHolder.speakerIcon.setLayoutParams(rllp);

                            String audioUrl = "http://v2.audio-files.example/resources/longman/english/mp3/" + thesaurus.getBreAudio();

                            // onStart swaps the icon for the progress bar, onPlaybackStarted
                            // brings the icon back and runs its animation, and onComplete stops it
                            // and restores the plain speaker. Each body catches its own
                            // exceptions, so a view problem only prints a stack trace.
                            AudioPlayTask audioPlayTask = new AudioPlayTask(context, audioUrl, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    try {
                                        thesaurusViewHolder.speakerIcon.setVisibility(View.GONE);
                                        thesaurusViewHolder.progressBar.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    try {
                                        speakerAnimation = ((AnimationDrawable) thesaurusViewHolder.speakerIcon.getBackground());
                                        thesaurusViewHolder.speakerIcon.setVisibility(View.VISIBLE);
                                        thesaurusViewHolder.progressBar.setVisibility(View.GONE);
                                        speakerAnimation.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    try {
                                        speakerAnimation.stop();
                                        thesaurusViewHolder.speakerIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                                        // Restores the resting size of 18 by 16 dp, unlike the 22
                                        // by 22 dp box used while playing. At density 3.0 that is
                                        // 54 by 48 pixels.
                                        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) (18 * context.getResources().getDisplayMetrics().density), (int) (16 * context.getResources().getDisplayMetrics().density));
                                        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        thesaurusViewHolder.speakerIcon.setLayoutParams(rllp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            audioPlayTask.execute();
                            // Returning here skips toast.show(). That is also what lets toast stay
                            // unassigned on this branch and still compile.
                            return;
                        } else {
                            toast = Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Holds the row views, looked up once per inflated view. rlPhatAm and ivPhatAm are the speaker
     * area and icon, and progressBarPhatAm is shown while audio loads.
     */
    public class ThesaurusViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout phoneticLayout;
        public TextView wordText, typeText;
        public LinearLayout itemLayout;
        public RelativeLayout likeLayout;
        public ImageView likeIcon;
        public ImageView speakerIcon;
        public ProgressBar progressBar;

        public ThesaurusViewHolder(View itemView) {
            super(itemView);
            phoneticLayout = itemView.findViewById(R.id.rlPhatAm);
            wordText = itemView.findViewById(R.id.tvWord);
            typeText = itemView.findViewById(R.id.tvType);
            itemLayout = itemView.findViewById(R.id.lnItem);
            likeLayout = itemView.findViewById(R.id.rlLike);
            likeIcon = itemView.findViewById(R.id.ivLike);
            speakerIcon = itemView.findViewById(R.id.ivPhatAm);
            progressBar = itemView.findViewById(R.id.progressBarPhatAm);
        }
    }

    /**
     * Receives row taps with the entry and the position it was bound at. Callers subclass it,
     * since it is an abstract class.
     */
    public static abstract class ThesaurusClickListener {
        public abstract void onItemClick(Thesaurus thesaurus, int position);
    }
}
