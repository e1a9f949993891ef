/*
 * Serializable value that holds a numeric id and a name; only the two-argument constructor sets
 * them, since the class has no setters.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class Category implements Serializable {

    public Category() {

    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
