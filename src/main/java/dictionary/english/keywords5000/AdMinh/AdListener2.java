package dictionary.english.keywords5000.AdMinh;

public interface AdListener2 {
    void onAdLoaded(AdInfo adInfo);

    void onAdFailed();
}
