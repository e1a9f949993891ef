/*
 * Serializable topic record; id, name and code are read-only, and word and status are stored with
 * no getter.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class Topic implements Serializable {

    public Topic(int id, String name, String code, String word, int status) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.word = word;
        this.status = status;
    }

    int id, status;
    String name, code, word;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
