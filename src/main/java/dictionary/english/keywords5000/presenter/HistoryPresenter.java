/*
 * Presenter that hands a list of SentenceItem objects to a WordsLoadListener through
 * onWordsLoaded.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.SentenceItem;
import dictionary.english.keywords5000.view.WordsLoadListener;

import java.util.ArrayList;

/**
 * Creates a WordRepository for each instance; the only method forwards straight to the view.
 */
public class HistoryPresenter {

    private WordsLoadListener view;
    private Context context;
    private WordRepository repository;

    /**
     * Constructing the presenter also constructs a WordRepository from the context, so any setup
     * that repository does runs here.
     */
    public HistoryPresenter(WordsLoadListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new WordRepository(context);
    }

    /**
     * Passes the same list reference to the view, with no filtering or sorting.
     */
    public void showHistory(ArrayList<SentenceItem> wordList) {
        view.onWordsLoaded(wordList);
    }
}
