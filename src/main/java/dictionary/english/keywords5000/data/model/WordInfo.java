/*
 * Serializable value that holds an index, a word, its phonetic form and a meaning; only the
 * four-argument constructor fills them in.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class WordInfo implements Serializable {

    public WordInfo() {

    }

    public WordInfo(int index, String word, String phonetic, String meaning) {
        this.index = index;
        this.word = word;
        this.phonetic = phonetic;
        this.meaning = meaning;
    }

    /**
     * The no-argument constructor leaves index at 0 and the three strings null.
     */
    int index;
    String word;
    String phonetic;
    String meaning;

    public int getIndex() {
        return index;
    }

    public String getWord() {
        return word;
    }

    public String getPhonetic() {
        return phonetic;
    }

}
