/*
 * Presenter for searching favourite collocations. searchWords hands a query, a filter and an order
 * to a FavouriteCollocationRepository, whose results return through the callback. showWords gives
 * a list to the CollocationsListener through loadCollocations. The two calls are independent, so
 * results appear only after an explicit showWords call.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.FavouriteCollocationRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.view.CollocationsListener;

import java.util.ArrayList;

public class SearchPresenter {

    private CollocationsListener view;
    private Context context;
    private FavouriteCollocationRepository repository;

    public SearchPresenter(CollocationsListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new FavouriteCollocationRepository(context);
    }

    /**
     * Calls the repository's searchCollocations, passing the arguments as given, with no trimming
     * or null checks.
     */
    public void searchWords(String query, String filter, String order, ResultCallback<ArrayList<Collocation>> callback) {
        repository.searchCollocations(query, filter, order, callback);
    }

    public void showWords(ArrayList<Collocation> collocations) {
        view.loadCollocations(collocations);
    }
}
