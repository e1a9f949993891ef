/*
 * Presenter for word search and version checks. searchSentences and checkVersion query the
 * WordRepository and answer through callbacks. showSentences and showMessage push a word list or a
 * text to the WordSearchListener. The repository calls never update the view on their own, so
 * callback results are shown through the two show methods.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.view.WordSearchListener;

import java.util.ArrayList;

/**
 * Connects a WordSearchListener to a WordRepository; no state is kept beyond these references.
 */
public class SentencePresenter {

    private WordSearchListener view;
    private Context context;
    private WordRepository repository;

    public SentencePresenter(WordSearchListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new WordRepository(context);
    }

    public void showSentences(ArrayList<Word> words) {
        view.showWords(words);
    }

    public void showMessage(String message) {
        // The text is delivered through the view's onQueryChanged method rather than a separate
        // message method.
        view.onQueryChanged(message);
    }

    public void searchSentences(String query, String filter, String order, ResultCallback<ArrayList<Word>> callback) {
        // The query, filter and order are forwarded unchanged; the repository decides how each is
        // applied.
        repository.searchWords(query, filter, order, callback);
    }

    /**
     * Passes the version to checkVersion; the String result arrives through callback.
     */
    public void checkVersion(String version, ResultCallback<String> callback) {
        repository.checkVersion(version, callback);
    }
}
