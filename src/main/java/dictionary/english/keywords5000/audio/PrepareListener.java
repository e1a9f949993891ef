/*
 * Declares a listener with one method, onPrepare, which takes no arguments and returns nothing.
 */
package dictionary.english.keywords5000.audio;

public interface PrepareListener {
    void onPrepare();
}
