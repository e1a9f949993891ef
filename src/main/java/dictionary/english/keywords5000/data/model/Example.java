/*
 * Serializable value that pairs a sentence text with its WordInfo and a translation; after
 * construction, only the translation can change, through setTranslation.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class Example implements Serializable {

    public Example() {

    }

    public Example(int id, String text, WordInfo word, String translation) {
        this.id = id;
        this.text = text;
        this.word = word;
        this.translation = translation;
    }

    int id;

    public int getId() {
        return id;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    String text;
    /**
     * Refers to the WordInfo passed in, so serializing an Example also serializes that WordInfo.
     */
    WordInfo word;
    String translation;

    public String getText() {
        return text;
    }

    public WordInfo getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }
}
