package pellerix.staar6th.models;

/**
 * A finished quiz: a row of the quizzes table. origin is "test", "part" or "test_builder", and
 * origin_token the token of the test or part it was taken from.
 */
public class Quiz {
    private long id;
    private String origin;
    private String origin_token;
    private boolean synced;

    public Quiz(long id, String origin, String origin_token, boolean synced) {
        this.id = id;
        this.origin = origin;
        this.origin_token = origin_token;
        this.synced = synced;
    }

    public long getId() {
        return id;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOrigin_token() {
        return origin_token;
    }

    public boolean getSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
