/*
 * Presenter for a single Word under review. It checks and sets the word's favourite flag and loads
 * its context through a TopicRepository. It sends a liked flag or the word to an ItemLoadListener.
 * The repository answers only through callbacks, and showing a result takes a separate call to
 * showReviewFlag or showWord.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.view.ItemLoadListener;

/**
 * Shares the TopicRepository type with two other presenters, but builds its own instance.
 */
public class ReviewPresenter {

    private ItemLoadListener view;
    private Context context;
    private TopicRepository repository;

    public ReviewPresenter(ItemLoadListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new TopicRepository(context);
    }

    public void showReviewFlag(Boolean flag) {
        view.setLiked(flag);
    }

    /**
     * Passes wordId and action to setFavourite; the Boolean result arrives
     * through callback.
     */
    public void setFavourite(String language, int wordId, int action, ResultCallback<Boolean> callback) {
        repository.setFavourite(wordId, action, callback);
    }

    public void checkReview(int id, ResultCallback<Boolean> callback) {
        repository.checkFavourite(id, callback);
    }

    public void showWord(Word word) {
        view.onItemSelected(word);
    }

    /**
     * The Word given here goes to the repository; the Word that arrives in the callback can then
     * be handed to showWord.
     */
    public void loadWordContext(Word word, ResultCallback<Word> callback) {
        repository.loadWordContext(word, callback);
    }

}
