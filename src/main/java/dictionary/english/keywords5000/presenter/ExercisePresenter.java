/*
 * Presenter for a thesaurus list. loadExercises sends a query, a filter and an order to the
 * repository's search, and the results come back only through the callback. To display them, the
 * list must be passed to showExercises, which hands it to the view.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.ThesaurusRepository;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.view.ThesaurusListener;

import java.util.ArrayList;

/**
 * Connects a ThesaurusListener to a ThesaurusRepository; each method is a single forward.
 */
public class ExercisePresenter {

    private ThesaurusListener view;
    private Context context;
    /**
     * Each presenter instance builds its own repository from the context given to the constructor.
     */
    private ThesaurusRepository repository;

    public ExercisePresenter(ThesaurusListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new ThesaurusRepository(context);
    }

    /**
     * The arguments pass through unchanged, with no validation here, so handling of null or empty
     * values is up to searchWords.
     */
    public void loadExercises(String query, String filter, String order, ResultCallback<ArrayList<Thesaurus>> callback) {
        repository.searchWords(query, filter, order, callback);
    }

    public void showExercises(ArrayList<Thesaurus> thesauruses) {
        view.showThesaurus(thesauruses);
    }
}
