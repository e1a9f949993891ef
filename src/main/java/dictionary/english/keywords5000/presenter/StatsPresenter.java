package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository2;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.view.WordListener;

/**
 * Builds its own TopicRepository2 from context; each method forwards to the view or to that
 * repository.
 */
public class StatsPresenter {

    private WordListener view;
    private Context context;
    private TopicRepository2 repository;

    public StatsPresenter(WordListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new TopicRepository2(context);
    }

    public void showStatsState(Boolean flag) {
        view.setLoading(flag);
    }

    /**
     * Passes distractorInterval and limit to checkDownloadState; the Boolean result arrives
     * through callback.
     */
    public void loadStats(String category, int distractorInterval, int limit, ResultCallback<Boolean> callback) {
        repository.checkDownloadState(distractorInterval, limit, callback);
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
    public void deleteStats(Word word, ResultCallback<Word> callback) {
        repository.loadOxfordDefinition(word, callback);
    }

}
