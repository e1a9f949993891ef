/*
 * Presenter for a list of Culture items. searchLessons sends a query, a filter and an order to the
 * repository, whose results come back through the given callback. showLessons passes a list on to
 * the view's showWords.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.CultureRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.view.CultureResultListener;

import java.util.ArrayList;

/**
 * Connects a CultureResultListener to a CultureRepository; each method is a single forward.
 */
public class LessonPresenter {

    private CultureResultListener view;
    private Context context;
    /**
     * Created once per presenter instance, so two LessonPresenters never share a repository
     * object.
     */
    private CultureRepository repository;

    public LessonPresenter(CultureResultListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new CultureRepository(context);
    }

    /**
     * Nothing is checked or changed here; empty, null or malformed arguments reach searchWords as
     * given.
     */
    public void searchLessons(String query, String filter, String order, ResultCallback<ArrayList<Culture>> callback) {
        repository.searchWords(query, filter, order, callback);
    }

    public void showLessons(ArrayList<Culture> cultures) {
        view.showWords(cultures);
    }
}
