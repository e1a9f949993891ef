/*
 * Presenter for a single Culture item. It checks and sets the item's favourite flag and loads its
 * details through a CultureRepository. It passes a selected item or a liked flag to a
 * PhraseListener. Repository results arrive through callbacks, while showQuestion and showWordFlag
 * are the calls that update the view.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.CultureRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.view.PhraseListener;

public class WordPresenter {

    private PhraseListener view;
    private Context context;

    private CultureRepository repository;

    public WordPresenter(PhraseListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new CultureRepository(context);
    }

    /**
     * The id and value reach the repository unchanged, and the Boolean outcome comes back through
     * the callback.
     */
    public void setFavourite(int id, int value, ResultCallback<Boolean> callback) {
        repository.setFavourite(id, value, callback);
    }

    public void checkWord(int id, ResultCallback<Boolean> callback) {
        repository.isFavourite(id, callback);
    }

    public void showQuestion(Culture culture) {
        view.onPhraseSelected(culture);
    }

    /**
     * The loaded Culture comes back through the callback and can then be passed to showQuestion to
     * display it.
     */
    public void loadCulture(Culture culture, ResultCallback<Culture> callback) {
        repository.loadCulture(culture, callback);
    }

    public void showWordFlag(Boolean flag) {
        view.setLiked(flag);
    }
}
