package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Collocation;

/**
 * Receives a chosen collocation and whether it is a favourite.
 */
public interface ItemSelectionListener {
        void onItemSelected(Collocation collocation);

        void setLiked(boolean liked);
}
