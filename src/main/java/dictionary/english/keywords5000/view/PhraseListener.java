/*
 * Callback pair for a selected Culture item and whether it is liked.
 */
package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Culture;

public interface PhraseListener {
        void onPhraseSelected(Culture collocation);

        void setLiked(boolean liked);
}
