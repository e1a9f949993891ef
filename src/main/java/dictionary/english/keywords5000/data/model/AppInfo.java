/*
 * Holds one listed app's id, name, description, image and package name; getTitle returns the name
 * field.
 */
package dictionary.english.keywords5000.data.model;

public class AppInfo {

    public AppInfo(int id, String name, String description, String image, String pack) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.pack = pack;
    }

    /**
     * id has no getter and nothing in the class reads it.
     */
    int id;
    String name, description, image, pack;

    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPackageName() {
        return pack;
    }
}
