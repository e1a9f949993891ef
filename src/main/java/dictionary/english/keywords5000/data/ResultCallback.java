package dictionary.english.keywords5000.data;

/**
 * Receives the outcome of a repository or network call: the result through onSuccess, and what a
 * call that could not deliver one has to report (an offline message, a missing note) through
 * onError.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);
    void onError(T result);
}
