package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.view.WordListener;

/**
 * Builds its own TopicRepository, so its state is separate from that of any other presenter's
 * repository.
 */
public class BookmarkPresenter {

    private WordListener view;
    private Context context;
    private TopicRepository repository;

    public BookmarkPresenter(WordListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new TopicRepository(context);
    }

    public void showBookmarkState(Boolean flag) {
        view.setLiked(flag);
    }

    /**
     * Passes wordId and action to setFavourite; the Boolean result arrives
     * through callback.
     */
    public void setFavourite(String language, int wordId, int action, ResultCallback<Boolean> callback) {
        repository.setFavourite(wordId, action, callback);
    }

    public void checkBookmark(int id, ResultCallback<Boolean> callback) {
        repository.checkFavourite(id, callback);
    }

    public void showBookmark(Word word) {
        view.showWord(word);
    }

    /**
     * Passes the word to loadWordContext; the callback receives a Word.
     */
    public void loadWordContext(Word word, ResultCallback<Word> callback) {
        repository.loadWordContext(word, callback);
    }

}
