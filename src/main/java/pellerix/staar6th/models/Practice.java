package pellerix.staar6th.models;

/**
 * A practice: a row of the practices table.
 */
public class Practice {
    private String token;

    public Practice(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
