/*
 * Shows collocations in a searchable list, with a pronunciation button and a favourite toggle on
 * each row. allItems keeps the full list and filteredItems the rows on screen; both start as the
 * list passed in, and the filter swaps filteredItems for allItems or for a new list of prefix
 * matches. Each bind reads favourite state from a CollocationRepository and writes it back on a
 * like tap, updating the icon from the repository's callback. Audio is fetched by building a URL
 * from the collocation's British audio name and running an AudioPlayTask, whose callbacks move the
 * icon between a spinner, a wave animation and the speaker image.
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
import dictionary.english.keywords5000.data.CollocationRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.utils.NetworkUtils;

import java.util.ArrayList;

public class SearchCollocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {


    /**
     * Never changed after construction; every filter pass starts from this list.
     */
    private ArrayList<Collocation> allItems = new ArrayList<>();
    /**
     * The rows currently shown; getItemCount, onBindViewHolder and the reported result count all
     * read this list.
     */
    public ArrayList<Collocation> filteredItems = new ArrayList<>();
    /**
     * Set in onPlaybackStarted and read in onComplete; it is one field for the whole adapter, not
     * one per row.
     */
    AnimationDrawable animation = null;

    private Context context;
    private CollocationClickListener listener;
    /**
     * Built from the context in the constructor and used only for the favourite check and update.
     */
    private CollocationRepository likeManager;

    public SearchCollocationAdapter(Context context, ArrayList<Collocation> items, CollocationClickListener listener) {
        this.context = context;
        this.allItems = items;
        this.filteredItems = items;
        this.listener = listener;
        this.likeManager = new CollocationRepository(context);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are upper-cased, so matching ignores case: the constraint "mak"
                // becomes "MAK" and keeps "make a decision" but drops "take a break", since only
                // the start of the word is compared.
                String charString = constraint.toString().toUpperCase();
                ArrayList<Collocation> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // An empty constraint returns allItems itself, not a copy, so after the search
                    // is cleared filteredItems and allItems are the same list again.
                    filteredList = allItems;
                } else {
                    filteredList.clear();
                    for (Collocation row : allItems) {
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
                // Android runs performFiltering off the main thread and publishResults on it, so
                // the list swap and the notify happen on the UI thread.
                filteredItems = (ArrayList<Collocation>) results.values;
                notifyDataSetChanged();
                // The count is sent after the swap, so it is the size of the list now on screen.
                listener.onResultCount(filteredItems.size());
            }
        };
    }

    @Override
    public int getItemCount() {
        // filteredItems can be null when the constructor was given a null list.
        if (filteredItems == null)
            return 0;
        else
            return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CollocationViewHolder) {
            final CollocationViewHolder viewHolder = (CollocationViewHolder) holder;

            final Collocation collocation = filteredItems.get(position);

            viewHolder.wordText.setText(collocation.getWord());
            viewHolder.typeText.setText(collocation.getType());

            // Reset to visible on each bind, since a playback's onStart hides it while loading.
            viewHolder.soundIcon.setVisibility(View.VISIBLE);

            // Collocation rows never show the phonetic text.
            viewHolder.phoneticText.setVisibility(View.GONE);

            // Rows with no British audio name hide the sound button entirely.
            if (collocation.getBreAudio().length() == 0) {
                viewHolder.soundLayout.setVisibility(View.GONE);
            } else {
                viewHolder.soundLayout.setVisibility(View.VISIBLE);
            }

            // The like icon is set only from the Boolean delivered to onSuccess. onError leaves
            // the icon untouched.
            likeManager.isFavourite(collocation.getId(), new ResultCallback<Boolean>() {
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
                    // The position is the adapter position at bind time.
                    listener.onItemClick(collocation, position);
                }
            });

            viewHolder.soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Toast toast = null;

                        // Only a non-empty audio name with a network connection reaches playback;
                        // each of the other two cases picks a toast that is shown after the
                        // branch.
                        if (collocation.getBreAudio().length() > 0) {

                            if (NetworkUtils.isNetworkAvailable(context)) {

                                // The bitmap is cleared so the wave animation set as the
                                // background is what shows.
                                viewHolder.soundIcon.setImageBitmap(null);
                                viewHolder.soundIcon.setBackgroundResource(R.drawable.wave_animation);

                                // Sizes in dp are turned into pixels and truncated by the int
                                // cast: at density 2.0 the 22 dp box becomes 44 by 44 px, and at
                                // 2.625 it becomes 57 by 57 (57.75 truncated).
                                float density = context.getResources().getDisplayMetrics().density;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (22 * density), (int) (22 * density));
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                viewHolder.soundIcon.setLayoutParams(params);

                                // The name from getBreAudio is appended to a fixed base path.
                                String urlString = "http://v2.audio-host.example/resources/longman/english/collocations/bre/" + collocation.getBreAudio();
                                AudioPlayTask task = new AudioPlayTask(context, urlString, "", new AudioPlayTask.PlaybackCallback() {
                                    @Override
                                    public void onStart() {
                                        // While the audio loads, the progress bar takes the icon's
                                        // place.
                                        viewHolder.soundIcon.setVisibility(View.GONE);
                                        viewHolder.soundProgress.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPlaybackStarted() {
                                        // The animation comes from the wave background set before
                                        // the task started. It is kept in the field so onComplete
                                        // can stop it, which means onPlaybackStarted must run before
                                        // onComplete.
                                        animation = (AnimationDrawable) viewHolder.soundIcon.getBackground();
                                        viewHolder.soundIcon.setVisibility(View.VISIBLE);
                                        viewHolder.soundProgress.setVisibility(View.GONE);
                                        animation.start();

                                    }

                                    @Override
                                    public void onComplete() {
                                        animation.stop();
                                        // The speaker image comes back as the background,
                                        // replacing the wave animation, in an 18 by 16 dp box: 36
                                        // by 32 px at density 2.0.
                                        viewHolder.soundIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));

                                        float density = context.getResources().getDisplayMetrics().density;
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (18 * density), (int) (16 * density));
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                        viewHolder.soundIcon.setLayoutParams(params);
                                    }
                                });

                                task.execute();
                                // Returning skips toast.show(), so it is reached only in the
                                // no-network and empty-name branches.
                                return;

                            } else {
                                toast = Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                            }

                        } else {
                            toast = Toast.makeText(context, "Empty", Toast.LENGTH_SHORT);
                        }

                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLikeClick(collocation, position);
                    // The favourite value is read from the icon after the listener has run: 1 if
                    // selected, 0 if not. The icon then follows the Boolean given to onSuccess.
                    int isFavourite = viewHolder.likeIcon.isSelected() ? 1 : 0;

                    likeManager.setFavourite(collocation.getId(), isFavourite, new ResultCallback<Boolean>() {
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
        // There is one view type, so every holder is a CollocationViewHolder and the instanceof
        // check in onBindViewHolder always passes.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_search_collocations, parent, false);
        RecyclerView.ViewHolder viewHolder = new CollocationViewHolder(v);
        return viewHolder;
    }

    /**
     * Receives row taps, like taps, and the number of rows left after each filter pass.
     */
    public abstract static class CollocationClickListener {
        public abstract void onItemClick(Collocation collocation, int position);

        public abstract void onLikeClick(Collocation collocation, int position);

        public abstract void onResultCount(int count);
    }

    public class CollocationViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemContainer;
        public RelativeLayout soundLayout;
        public RelativeLayout likeLayout;
        public ImageView soundIcon;
        public ImageView likeIcon;
        public TextView wordText;
        public TextView typeText;
        public TextView phoneticText;
        public ProgressBar soundProgress;

        public CollocationViewHolder(View v) {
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
