/*
 * Callback through which a list of collocations is handed to a view for display.
 */
package dictionary.english.keywords5000.view;

import java.util.ArrayList;

import dictionary.english.keywords5000.data.model.Collocation;

public interface CollocationsListener {
        void loadCollocations(ArrayList<Collocation> items);
}
