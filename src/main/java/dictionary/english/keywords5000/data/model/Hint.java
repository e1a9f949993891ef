/*
 * Mutable serializable holder for an index and a text, both left at their defaults (0 and null)
 * until their setters run.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class Hint implements Serializable {

    int index;

    public String getText() {
        return text;
    }

    String text;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }
}
