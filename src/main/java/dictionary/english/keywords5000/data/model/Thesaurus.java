/*
 * Serializable holder filled by ThesaurusRepository and VocabularyDao; code is stored but has no
 * getter.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

/**
 * A thesaurus entry; the last two constructor arguments are not kept.
 */
public class Thesaurus implements Serializable {

    public Thesaurus(int id, String word, String code, String bre, String ame, String s5, int i6) {
        this.id = id;
        this.word = word;
        this.code = code;
        // In ThesaurusRepository's lists bre and ame arrive already decoded, while VocabularyDao
        // passes the raw column values.
        this.bre = bre;
        this.ame = ame;
    }

    int id;
    String word, code, bre, ame;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getBreAudio() {
        return bre;
    }

    public String getAmeAudio() {
        return ame;
    }
}
