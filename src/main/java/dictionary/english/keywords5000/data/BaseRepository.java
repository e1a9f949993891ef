package dictionary.english.keywords5000.data;

import android.content.Context;

/**
 * Base of the repositories: the database under both names its subclasses use.
 */
public class BaseRepository {

    protected final DictionaryPrefs prefs;
    protected final DictionaryPrefs DictionaryPrefs;

    public BaseRepository(Context context) {
        prefs = new DictionaryPrefs(context);
        DictionaryPrefs = prefs;
    }
}
