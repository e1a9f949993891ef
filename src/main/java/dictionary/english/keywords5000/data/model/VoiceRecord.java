/*
 * Mutable record of one recording. The id, file name, path and status can change after
 * construction, while duration and creation time stay as given.
 */
package dictionary.english.keywords5000.data.model;

/**
 * A recorded audio file; status 0 is a temporary recording, 1 a saved one.
 */
public class VoiceRecord {

    public VoiceRecord(int id, String name, String path, String duration, int status, String created) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.status = status;
        this.created = created;
    }

    int id, status;
    String name, path, duration, created;

    public int getId() {
        return id;
    }

    /**
     * setId, setFileName, setPath and setStatus overwrite fields on this same object, so every
     * holder of the reference sees the change.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the name field that getName returns.
     */
    public void setFileName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * duration and created are plain strings stored as passed in; nothing here parses them.
     */
    public String getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return created;
    }
}
