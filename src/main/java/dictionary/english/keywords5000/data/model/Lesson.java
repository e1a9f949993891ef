/*
 * Plain holder for a test unit; only title, content and completed are readable, through getName,
 * getContent and isCompleted.
 */
package dictionary.english.keywords5000.data.model;

/**
 * A test unit inside a TestCategory.
 */
public class Lesson {

    public Lesson(int id, TestCategory category, String title, String code, String content, String type, String score, boolean completed) {
        this.id = id;
        // The category reference is stored but never read inside this class.
        this.category = category;
        this.title = title;
        this.code = code;
        this.content = content;
        this.type = type;
        // score is kept as a String, with no numeric parsing here.
        this.score = score;
        this.completed = completed;
    }

    int id;
    TestCategory category;
    String title, code, content, type, score;
    boolean completed;

    public String getName() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isCompleted() {
        return completed;
    }
}
