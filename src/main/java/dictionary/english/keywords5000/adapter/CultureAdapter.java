/*
 * Backs a searchable RecyclerView of culture entries. Binding fills each row with the word and
 * type. It then asks the favorites repository whether the entry is liked and sets the like icon
 * from that callback. Three taps are wired: the row goes to the listener, the speaker streams the
 * entry's audio, and the like button writes to the repository. getFilter's filter replaces
 * filteredWords with a prefix match over allWords, refreshes the list and reports the match count.
 * Positions given to the listener index filteredWords, not allWords.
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
import dictionary.english.keywords5000.data.CultureRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.utils.NetworkUtils;

import java.util.ArrayList;

public class CultureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;

    /**
     * Full unfiltered list; every filter pass searches this list.
     */
    private ArrayList<Culture> allWords = new ArrayList<>();

    /**
     * Rows currently shown; getItemCount and onBindViewHolder read only this list. It starts as
     * the same list object as allWords, and publishResults swaps in a new reference rather than
     * editing it.
     */
    public ArrayList<Culture> filteredWords = new ArrayList<>();

    private CultureListener listener;

    /**
     * Opened once per adapter; every row's like state is read from it and written to it through
     * callbacks.
     */
    private CultureRepository favorites;

    /**
     * Hooks for the hosting screen. onItemAction receives a tapped entry and its index in the
     * filtered list. onFilterCountChanged receives the number of matches after each filter pass.
     */
    public static abstract class CultureListener {
        public abstract void onItemAction(Culture info, int position);

        public abstract void onFilterCountChanged(int count);
    }

    public class CultureViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;

        public TextView wordText;

        public TextView phoneticText;

        public ImageView pronounceIcon;

        public ImageView likeIcon;

        public RelativeLayout pronounceLayout;

        public RelativeLayout likeLayout;

        public ProgressBar progressBar;

        public TextView typeText;

        public CultureViewHolder(View view) {
            super(view);

            pronounceLayout = (RelativeLayout) view.findViewById(R.id.rlPhatAm);
            wordText = (TextView) view.findViewById(R.id.tvWord);
            typeText = (TextView) view.findViewById(R.id.tvType);
            phoneticText = (TextView) view.findViewById(R.id.tvPhienam);
            itemLayout = (LinearLayout) view.findViewById(R.id.lnItem);
            pronounceIcon = (ImageView) view.findViewById(R.id.ivPhatAm);
            likeIcon = (ImageView) view.findViewById(R.id.ivLike);
            likeLayout = (RelativeLayout) view.findViewById(R.id.rlLike);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBarPhatAm);
        }
    }

    /**
     * One list serves as both allWords and filteredWords, so until a filter runs every entry the
     * caller passed is shown.
     */
    public CultureAdapter(Context context, ArrayList<Culture> words, CultureListener listener) {
        this.context = context;
        this.allWords = words;
        this.filteredWords = words;
        this.listener = listener;

        this.favorites = new CultureRepository(context);
    }

    /**
     * Held once for the whole adapter rather than per holder; it refers to the drawable of
     * whichever row most recently started playing.
     */
    AnimationDrawable speakerAnimation = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_culture, parent, false);
        return new CultureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CultureViewHolder) {
            final CultureViewHolder viewHolder = (CultureViewHolder) holder;
            final Culture word = filteredWords.get(position);

            viewHolder.wordText.setText(word.getWord());
            viewHolder.typeText.setText(word.getType());

            // An entry with no audio file name hides the speaker area.
            if (word.getBreAudio().length() == 0 || word.getBreAudio().equals("")) {
                viewHolder.pronounceLayout.setVisibility(View.GONE);
            } else {
                // recycled rows may have been hidden for an entry without audio
                viewHolder.pronounceLayout.setVisibility(View.VISIBLE);
            }

            // The like icon changes only when the repository answers; on error the row keeps
            // whatever selected state it had before being rebound.
            this.favorites.isFavourite(word.getId(), new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    setSelectedState((boolean) o);
                }

                @Override
                public void onError(Object o) {
                    doNothing((Boolean) o);
                }

                public void setSelectedState(Boolean selectedState) {
                    viewHolder.likeIcon.setSelected(selectedState);
                }

                public void doNothing(Boolean nothing){}
            });

            // Reset on every bind because a playback callback may have hidden this icon on a
            // recycled row. The phonetic line is always left blank here.
            viewHolder.pronounceIcon.setVisibility(View.VISIBLE);
            viewHolder.phoneticText.setText("");

            // position is captured at bind time, so it is the row's index into filteredWords when
            // it was last bound.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemAction(word, position);
                }
            });

            viewHolder.pronounceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (word.getBreAudio().length() > 0) {
                            // Audio is streamed from a remote host, so without a connection only a
                            // toast is shown.
                            if (NetworkUtils.isNetworkAvailable(context)) {

                                viewHolder.pronounceIcon.setImageBitmap(null);
                                viewHolder.pronounceIcon.setBackgroundResource(R.drawable.wave_animation);

                                // The size is given in dp and converted to pixels: at density 2.0
                                // the 22 dp box becomes 44 by 44 px.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                viewHolder.pronounceIcon.setLayoutParams(params);

                                String url = "http://v2.audio-host.example/resources/longman/english/culture/" + word.getBreAudio();

                                // The callbacks run in this order: onStart swaps the icon for the
                                // spinner while loading, onPlaybackStarted hides the spinner and
                                // starts the wave, and onComplete stops the wave and restores the
                                // speaker icon.
                                AudioPlayTask audio = new AudioPlayTask(context, url, "", new AudioPlayTask.PlaybackCallback() {
                                    @Override
                                    public void onStart() {
                                        viewHolder.pronounceIcon.setVisibility(View.GONE);
                                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPlaybackStarted() {
                                        // The background set before the task started is the wave
                                        // animation, which is why the cast to AnimationDrawable
                                        // holds.
                                        speakerAnimation = (AnimationDrawable) viewHolder.pronounceIcon.getBackground();
                                        viewHolder.pronounceIcon.setVisibility(View.VISIBLE);
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        speakerAnimation.start();
                                    }

                                    @Override
                                    public void onComplete() {
                                        speakerAnimation.stop();
                                        viewHolder.pronounceIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                                        // Back to the resting icon size of 18 by 16 dp, which is
                                        // 36 by 32 px at density 2.0.
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (18 * context.getResources().getDisplayMetrics().density), (int) (16 * context.getResources().getDisplayMetrics().density));
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        viewHolder.pronounceIcon.setLayoutParams(params);
                                    }
                                });
                                audio.execute();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any failure while setting up playback is only logged.
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sends 1 when the icon is currently selected and 0 otherwise. The icon then
                    // takes whatever boolean the repository returns; it is not flipped locally.
                    int isFavourite = (viewHolder.likeIcon.isSelected() ? 1 : 0);

                    favorites.setFavourite(word.getId(), isFavourite, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            setSelectedState((boolean) o);
                        }

                        @Override
                        public void onError(Object o) {
                            doNothing((Boolean) o);
                        }

                        public void setSelectedState(Boolean selectedState) {
                            viewHolder.likeIcon.setSelected(selectedState);
                        }

                        public void doNothing(Boolean nothing){}

                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor counts as empty.
        if (filteredWords == null) {
            return 0;
        }
        return filteredWords.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call. android.widget.Filter runs performFiltering on a
        // worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Both sides are upper-cased, so matching ignores case and looks only at prefixes:
                // the query "ab" becomes "AB", which keeps "Abbey" but not "Tabby".
                String charString = constraint.toString().toUpperCase();

                ArrayList<Culture> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // An empty query returns allWords itself, not a copy, which restores the full
                    // list.
                    filteredList = allWords;
                } else {
                    filteredList.clear();
                    for (Culture word : allWords) {

                        if (word.getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(word);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The reference is replaced before notifying, so counting and binding use the new
                // list before the listener is told the count.
                filteredWords = (ArrayList<Culture>) results.values;

                notifyDataSetChanged();

                listener.onFilterCountChanged(filteredWords.size());
            }
        };
    }
}
