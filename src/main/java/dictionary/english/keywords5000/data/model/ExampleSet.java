/*
 * Serializable record of a listed word with its examples. examples is the only field that can be
 * replaced after construction, through setExamples; the rest are fixed by the constructor.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A word of a top list with its frequency, type and example sentences; status 0 marks a word
 * with no entry.
 */
public class ExampleSet implements Serializable {

    public ExampleSet(int id, String word, int wordId, String frequency, String type, ArrayList<ExampleSentence> examples, int status) {
        this.id = id;
        this.word = word;
        this.wordId = wordId;
        this.frequency = frequency;
        this.type = type;
        // The list is stored by reference, so later changes the caller makes to it show through
        // getExamples.
        this.examples = examples;
        this.status = status;
    }

    int id, wordId, status;
    String word, frequency, type;
    ArrayList<ExampleSentence> examples;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public int getWordId() {
        return wordId;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<ExampleSentence> getExamples() {
        return examples;
    }

    /**
     * Replaces the reference without copying; passing null makes getExamples return null.
     */
    public void setExamples(ArrayList<ExampleSentence> examples) {
        this.examples = examples;
    }
}
