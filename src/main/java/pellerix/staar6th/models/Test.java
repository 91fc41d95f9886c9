package pellerix.staar6th.models;

/**
 * A practice test: a row of the tests table.
 */
public class Test {
    private String token;

    public Test(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
