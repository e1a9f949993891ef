/*
 * Callback through which a list of culture results is delivered to its screen for display.
 */
package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Culture;

import java.util.ArrayList;

public interface CultureResultListener {
    public void showWords(ArrayList<Culture> words);
}
