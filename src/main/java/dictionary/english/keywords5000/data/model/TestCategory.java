/*
 * Serializable test category; only id and name are readable, while code and parentId are stored
 * without getters.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class TestCategory implements Serializable {

    public TestCategory(int id, String name, String code, int parentId) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.parentId = parentId;
    }

    int id, parentId;
    String name, code;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
