/*
 * Serializable value holder for text, an audio address and a type number, all set once in the
 * constructor with no setters.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

/**
 * One example sentence (HTML) with the address of its audio.
 */
public class ExampleSentence implements Serializable {

    public ExampleSentence(String text, String mp3, int type) {
        this.text = text;
        this.mp3 = mp3;
        this.type = type;
    }

    /**
     * type is only stored and returned; nothing in this class gives its values a meaning.
     */
    int type;
    String text, mp3;

    public String getText() {
        return text;
    }

    public String getAudioUrl() {
        return mp3;
    }

    public int getType() {
        return type;
    }
}
