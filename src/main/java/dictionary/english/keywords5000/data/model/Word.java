/*
 * Serializable word record with two constructors. The no-argument one leaves every field at 0 or
 * null, and the full one keeps eight of its fifteen arguments. No constructor sets context or
 * oxford, so both stay null until setContext or setOxford is called.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

/**
 * A dictionary word; bre and ame are the British and American audio file names. context holds the
 * entry HTML and oxford the Oxford definition, both filled in after loading.
 */
public class Word implements Serializable {

    /**
     * Leaves id and status at 0 and every string null; only context and oxford can be filled
     * later.
     */
    public Word() {

    }

    /**
     * The seven string arguments that no query fills (s4, s8 to s13) are not kept.
     */
    public Word(int id, String word, String code, String type, String s4, String spelling, String bre, String ame, String s8, String s9, String s10, String s11, String s12, String s13, int status) {
        this.id = id;
        this.word = word;
        this.code = code;
        this.type = type;
        this.spelling = spelling;
        this.bre = bre;
        this.ame = ame;
        // status is kept, but it has no getter.
        this.status = status;
    }

    int id, status;
    String word, code, type, spelling, bre, ame, context, oxford;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the spelling field, which the constructor takes as its sixth argument.
     */
    public String getPhonetic() {
        return spelling;
    }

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

    public String getOxford() {
        return oxford;
    }

    public void setOxford(String oxford) {
        this.oxford = oxford;
    }
}
