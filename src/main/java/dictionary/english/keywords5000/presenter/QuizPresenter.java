/*
 * Presenter for a single Collocation. It reads and sets the collocation's favourite flag and loads
 * its details through a CollocationRepository. It also pushes a selected collocation or a liked
 * flag to an ItemSelectionListener. Repository results come back only through callbacks, while
 * showQuiz and showFlag are the calls that reach the view.
 */
package dictionary.english.keywords5000.presenter;

import android.content.Context;

import dictionary.english.keywords5000.data.CollocationRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.view.ItemSelectionListener;

public class QuizPresenter {

    private ItemSelectionListener view;
    private Context context;

    private CollocationRepository repository;

    public QuizPresenter(ItemSelectionListener view, Context context) {
        this.view = view;
        this.context = context;
        repository = new CollocationRepository(context);
    }

    /**
     * The value reaches the repository unchanged; the meaning of each number is decided there.
     */
    public void setFavourite(int id, int value, ResultCallback<Boolean> callback) {
        repository.setFavourite(id, value, callback);
    }

    public void checkStatus(int id, ResultCallback<Boolean> callback) {
        repository.isFavourite(id, callback);
    }

    public void showQuiz(Collocation collocation) {
        view.onItemSelected(collocation);
    }

    /**
     * This method does not call the view; to display the loaded Collocation, pass it to showQuiz.
     */
    public void loadCollocation(Collocation collocation, ResultCallback<Collocation> callback) {
        repository.loadCollocation(collocation, callback);
    }

    public void showFlag(Boolean flag) {
        view.setLiked(flag);
    }
}
