package dictionary.english.keywords5000.data;

/**
 * Receives the outcome of a repository or network call.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);
    void onError2(T result);
}
