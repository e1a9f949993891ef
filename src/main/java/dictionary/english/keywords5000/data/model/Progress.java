/*
 * Serializable tally of correct, wrong and skipped answers, with a getter and a setter for each;
 * the no-argument constructor leaves all three at 0.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class Progress implements Serializable {

    public Progress() {

    }

    public Progress(int correct, int wrong, int skipped) {
        this.correct = correct;
        this.wrong = wrong;
        this.skipped = skipped;

    }

    /**
     * The setters store any int, negative values included, without a bounds check.
     */
    int correct, wrong, skipped;

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getSkipped() {
        return skipped;
    }

    public void setSkipped(int skipped) {
        this.skipped = skipped;
    }
}
