/*
 * Built from each thesaurus_content row; no setters, only the two getters.
 */
package dictionary.english.keywords5000.data.model;

/**
 * One section of a thesaurus entry: a title and its HTML.
 */
public class Card {

    public Card(String title, String content) {
        this.title = title;
        this.content = content;
    }

    String title, content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
