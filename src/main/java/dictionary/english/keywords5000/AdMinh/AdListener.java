/*
 * Callback pair for one ad load: success passes an AdInfo, failure passes nothing.
 */
package dictionary.english.keywords5000.AdMinh;

public interface AdListener {
    void onAdLoaded(AdInfo adInfo);

    void onAdFailed();
}
