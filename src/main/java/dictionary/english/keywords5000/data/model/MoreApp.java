/*
 * Holds a listed app's name, package and icon address; id and rate are stored but have no getters.
 */
package dictionary.english.keywords5000.data.model;

public class MoreApp {

    public MoreApp(int id, String name, String pack, String img, int rate) {
        this.id = id;
        this.name = name;
        this.pack = pack;
        this.img = img;
        this.rate = rate;
    }

    int id, rate;
    String name, pack, img;

    public String getTitle() {
        return name;
    }

    public String getPackageName() {
        return pack;
    }

    public String getIconUrl() {
        return img;
    }
}
