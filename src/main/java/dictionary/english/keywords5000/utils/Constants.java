/*
 * Static, non-final fields read across the app: the key words handed to StringHelper, the
 * media-name salt, the product id, and the endpoints for the store list, dictionary content,
 * translations, audio and the access token.
 */
package dictionary.english.keywords5000.utils;

/**
 * Keys and backend addresses shared by the app. The keys are plain words: StringHelper passes the
 * bundled data through unchanged, and signingKey salts the cached media file names.
 */
public class Constants {
    public static String apiKey = "keywords";
    public static String backupKey = "backup";
    public static String signingKey = "media";
    public static String productId = "dictionary.english.keywords5000";
    public static String storeListUrl = "https://v2.dictapp.example/api/store/list";
    public static String contentsUrl = "https://v2.dictionary-api.example/api/dictionaries/oxford/content";
    public static String translatesUrl = "https://v2.dictapp.example/api/translate";
    public static String mp3sUrl = "https://v2.dictapp.example/api/translate/audio";
    public static String tokenUrl = "https://v2.dictapp.example/api/oauth/token";
}
