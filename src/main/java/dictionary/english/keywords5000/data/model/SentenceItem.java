/*
 * Four-field value holder with a getter for each field and no setters.
 */
package dictionary.english.keywords5000.data.model;

/**
 * A row of the top list: the word with its spoken (S) and written (W) frequency marks.
 */
public class SentenceItem {

    public SentenceItem(int id, String word, String sentence, String description) {
        this.id = id;
        this.word = word;
        this.sentence = sentence;
        // description is kept exactly as passed in; this class does not split or parse it.
        this.description = description;
    }

    int id;
    String word, sentence, description;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getSentence() {
        return sentence;
    }

    public String getDescription() {
        return description;
    }
}
