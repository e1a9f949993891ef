/*
 * Presenter for one Thesaurus entry and its cards. It checks and sets the entry's favourite flag
 * and loads the entry's cards through a ThesaurusRepository. It forwards a liked flag or a card
 * list to an ItemsLoadListener. Loading and showing are separate calls, so each callback result
 * has to be passed to the matching show method.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.ThesaurusRepository;
import dictionary.english.keywords5000.data.model.Card;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.view.ItemsLoadListener;

import java.util.ArrayList;

public class ResultPresenter {

    private ItemsLoadListener view;
    private Context context;
    private ThesaurusRepository repository;

    public ResultPresenter(ItemsLoadListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new ThesaurusRepository(context);
    }

    public void setFavourite(int id, int value, ResultCallback<Boolean> callback) {
        // The id and value are forwarded unchanged; nothing here checks that the id names an
        // existing entry.
        repository.setFavourite(id, value, callback);
    }

    public void checkResult(int id, ResultCallback<Boolean> callback) {
        repository.isThesaurusFavourite(id, callback);
    }

    /**
     * The callback receives a list of Card, the same type showCards accepts, so the result can be
     * passed straight on.
     */
    public void loadResults(Thesaurus thesaurus, ResultCallback<ArrayList<Card>> callback) {
        repository.loadThesaurusWords(thesaurus, callback);
    }

    public void showResultFlag(Boolean flag) {
        view.setLiked(flag);
    }

    public void showCards(ArrayList<Card> cards) {
        view.onItemsLoaded(cards);
    }
}
