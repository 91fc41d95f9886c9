/*
 * Holds one parts row as GetParts reads it: id, token, display name and chapter token, all set
 * once in the constructor and exposed by getters only.
 */
package pellerix.staar6th.models;

/**
 * A part (topic) of a chapter: a row of the parts table.
 */
public class Part {
    /**
     * GetParts finds the parts that follow this one by a larger id, so the id sets the order of
     * parts within a chapter.
     */
    private long id;
    private String token;
    private String name;
    private String chapter_token;

    public Part(long id, String token, String name, String chapter_token) {
        this.id = id;
        this.token = token;
        this.name = name;
        this.chapter_token = chapter_token;
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getChapter_token() {
        return chapter_token;
    }
}
