/*
 * Serializable holder for a collocation. code and status are stored but have no getter, and
 * context is the only field with a setter.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

/**
 * A collocation entry; context holds its HTML once loaded.
 */
public class Collocation implements Serializable {

    public Collocation(int id, String word, String code, String type, String bre, String ame, String context, int status) {
        this.id = id;
        this.word = word;
        this.code = code;
        this.type = type;
        this.bre = bre;
        this.ame = ame;
        // getVocabulariesByGroup passes an empty string here; setContext replaces it later.
        this.context = context;
        this.status = status;
    }

    int id, status;
    String word, code, type, bre, ame, context;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the bre field as passed to the constructor; nothing here checks or changes it.
     */
    public String getBreAudio() {
        return bre;
    }

    public String getAmeAudio() {
        return ame;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
