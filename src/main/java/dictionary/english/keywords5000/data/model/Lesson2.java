/*
 * Serializable description of a lesson: an id, a title, a description, a unit number and three
 * counters named start, end and count. The full constructor sets every field; id, title and
 * description can be changed later through setters.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class Lesson2 implements Serializable {

    public Lesson2() {

    }

    public Lesson2(int id, String title, String description, int unit, int start, int end, int count) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.unit = unit;
        this.start = start;
        this.end = end;
        this.count = count;
    }

    /**
     * Five int fields share one declaration; an instance built with no arguments leaves all five
     * at 0.
     */
    int id, unit, start, end, count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String title;

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    String description;

    public String getDescription() {
        return description;
    }

    public int getUnit() {
        return unit;
    }
}
