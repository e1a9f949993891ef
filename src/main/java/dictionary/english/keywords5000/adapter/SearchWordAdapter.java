/*
 * Shows dictionary words in a searchable list, each row with its part of speech, phonetic
 * spelling, a pronunciation button and a favourite toggle. allWords holds the full list and
 * filteredWords the rows on screen; both begin as the list passed in, and the filter swaps
 * filteredWords for allWords or for a new list of case-insensitive prefix matches. Favourite state
 * is read from a TopicRepository on each bind and written back when the like area is tapped, with
 * the icon following the repository's callback. Playback is handed to
 * AudioPlayer.playPronunciation together with the row's icon and progress bar.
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

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.AudioPlayer;

import java.util.ArrayList;

public class SearchWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private ArrayList<Word> allWords = new ArrayList<>();
    /**
     * The rows shown; publishResults replaces this list and nothing edits it in place.
     */
    public ArrayList<Word> filteredWords = new ArrayList<>();

    private Context context;
    private WordAdapterListener listener;
    private TopicRepository likeManager;
    AnimationDrawable animation = null;

    public SearchWordAdapter(Context context, ArrayList<Word> words, WordAdapterListener listener) {
        this.context = context;
        this.allWords = words;
        this.filteredWords = words;
        this.listener = listener;
        this.likeManager = new TopicRepository(context);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are upper-cased, so "ab" and "AB" both keep "about" and "above" and
                // drop "cab", which only contains the letters.
                String charString = constraint.toString().toUpperCase();
                ArrayList<Word> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // The empty case hands back allWords itself, so clearing the search restores
                    // the very list given to the constructor.
                    filteredList = allWords;
                } else {
                    filteredList.clear();
                    for (Word row : allWords) {
                        if (row.getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering; the list swap,
                // notifyDataSetChanged and the count to the listener happen in that order.
                filteredWords = (ArrayList<Word>) results.values;
                notifyDataSetChanged();
                listener.onResultCount(filteredWords.size());
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list given to the constructor counts as empty.
        if (filteredWords == null)
            return 0;
        else
            return filteredWords.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SearchWordViewHolder) {
            final SearchWordViewHolder viewHolder = (SearchWordViewHolder) holder;

            final Word word = filteredWords.get(position);

            viewHolder.wordText.setText(word.getWord());
            viewHolder.typeText.setText(word.getType());
            viewHolder.soundIcon.setVisibility(View.VISIBLE);
            // A non-empty phonetic is wrapped in slashes, so "kæt" shows as "/kæt/"; an empty one
            // sets empty text, which also clears what a reused row showed before.
            viewHolder.phoneticText.setText((word.getPhonetic().length() > 0) ? "/" + word.getPhonetic() + "/" : "");
            // No British audio name means no sound button on this row.
            if (word.getBreAudio().length() == 0) {
                viewHolder.soundLayout.setVisibility(View.GONE);
            } else {
                viewHolder.soundLayout.setVisibility(View.VISIBLE);
            }

            // The like icon is set only from the Boolean delivered to onSuccess. onError leaves
            // the icon untouched.
            likeManager.checkFavourite(word.getId(), new ResultCallback<Boolean>() {
                @Override
                public void onError(Boolean success) {

                }

                @Override
                public void onSuccess(Boolean isFavourite){
                    viewHolder.likeIcon.setSelected(isFavourite);
                }
            });

            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(word, position);
                }
            });

            viewHolder.soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The speaker drawable, the numbers 18 and 16, and this row's icon and
                        // progress bar are passed to AudioPlayer; any exception it throws is only
                        // logged.
                        AudioPlayer.playPronunciation(context, word.getBreAudio(), viewHolder.soundIcon, viewHolder.soundProgress, R.drawable.ic_speaker, 18, 16);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLikeClick(word, position);
                    // The favourite value is read from the icon after the listener has run: 1 if
                    // selected, 0 if not. The icon then follows the Boolean given to onSuccess.
                    int isFavourite = viewHolder.likeIcon.isSelected() ? 1 : 0;

                    likeManager.setFavourite(word.getId(), isFavourite, new ResultCallback<Boolean>() {
                        @Override
                        public void onError(Boolean success) {

                        }

                        @Override
                        public void onSuccess(Boolean isFavourite){
                            viewHolder.likeIcon.setSelected(isFavourite);
                        }
                    });
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every holder is a SearchWordViewHolder and the instanceof
        // check in onBindViewHolder always passes.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_search_word, parent, false);
        RecyclerView.ViewHolder viewHolder = new SearchWordViewHolder(v);
        return viewHolder;
    }

    /**
     * Receives row taps, like taps, and the number of rows left after each filter pass.
     */
    public abstract static class WordAdapterListener {
        public abstract void onItemClick(Word word, int position);

        public abstract void onLikeClick(Word word, int position);

        public abstract void onResultCount(int count);
    }

    public class SearchWordViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemContainer;
        public RelativeLayout soundLayout;
        public RelativeLayout likeLayout;
        public ImageView soundIcon;
        public ImageView likeIcon;
        public TextView wordText;
        public TextView typeText;
        public TextView phoneticText;
        public ProgressBar soundProgress;

        public SearchWordViewHolder(View v) {
            super(v);
            soundLayout = (RelativeLayout) v.findViewById(R.id.rlPhatAm);
            wordText = (TextView) v.findViewById(R.id.tvWord);
            typeText = (TextView) v.findViewById(R.id.tvType);
            phoneticText = (TextView) v.findViewById(R.id.tvPhienam);
            itemContainer = (LinearLayout) v.findViewById(R.id.lnItem);
            soundIcon = (ImageView) v.findViewById(R.id.ivPhatAm);
            likeLayout = (RelativeLayout) v.findViewById(R.id.rlLike);
            likeIcon = (ImageView) v.findViewById(R.id.ivLike);
            soundProgress = (ProgressBar) v.findViewById(R.id.progressBarPhatAm);
        }
    }
}
