/*
 * Holds one translation answer. translatedText is public and read directly, while the other fields
 * are package-private and only result and translationId have getters.
 */
package dictionary.english.keywords5000.translate;

/**
 * The translation service's answer; result is "success" when the text was translated.
 */
public class TranslationResult {

    public String translatedText;
    /**
     * originalText, uriSlug and seoDirectoryUrl are stored but have no getters.
     */
    String result, originalText, translationId, uriSlug, seoDirectoryUrl;

    public TranslationResult(String result, String originalText, String translatedText, String translationId, String uriSlug, String seoDirectoryUrl) {
        this.result = result;
        this.originalText = originalText;
        this.translatedText = translatedText;
        this.translationId = translationId;
        this.uriSlug = uriSlug;
        this.seoDirectoryUrl = seoDirectoryUrl;
    }

    public String getResult() {
        return result;
    }

    public String getTranslationId() {
        return translationId;
    }
}
