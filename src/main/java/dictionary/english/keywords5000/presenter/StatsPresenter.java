package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.view.WordListener;

/**
 * Builds its own TopicRepository from context; each method forwards to the view or to that
 * repository.
 */
public class StatsPresenter {

    private WordListener view;
    private Context context;
    private TopicRepository repository;

    public StatsPresenter(WordListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new TopicRepository(context);
    }

    public void showStatsState(Boolean flag) {
        view.setLiked(flag);
    }

    /**
     * Passes wordId and action to setFavourite; the Boolean result arrives
     * through callback.
     */
    public void setFavourite(String language, int wordId, int action, ResultCallback<Boolean> callback) {
        repository.setFavourite(wordId, action, callback);
    }

    public void checkStats(int id, ResultCallback<Boolean> callback) {
        repository.checkFavourite(id, callback);
    }

    public void showStats(Word word) {
        view.showWord(word);
    }

    /**
     * Passes the word to loadOxfordDefinition; the callback receives a Word.
     */
    public void loadOxfordDefinition(Word word, ResultCallback<Word> callback) {
        repository.loadOxfordDefinition(word, callback);
    }

}
