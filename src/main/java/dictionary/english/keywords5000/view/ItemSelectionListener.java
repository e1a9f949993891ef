package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Collocation;

/**
 * Receives a chosen collocation and notices when loading starts or stops.
 */
public interface ItemSelectionListener {
        void onItemSelected(Collocation collocation);

        void onLoadingChanged(boolean isLoading);
}
