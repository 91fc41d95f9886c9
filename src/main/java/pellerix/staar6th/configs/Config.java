package pellerix.staar6th.configs;

/**
 * App settings. The compare server's address and the billing licence key are system properties,
 * so that each installation points them at its own server and key; no key ships with the app.
 */
public class Config {
    /** Questions that premium adds to each test builder selection. */
    public int premiumQuestionCount = 20;

    /** The compare server: property compare.server.url, this machine's port 8080 when unset. */
    public String getUrl() {
        return System.getProperty("compare.server.url", "http://127.0.0.1:8080");
    }

    /** The app's name at the compare server, sent when a device registers. */
    public String getAppToken() {
        return "staar6th";
    }

    /** The app's registration credential at the compare server. */
    public String getRegisterToken() {
        return "staar6th-register";
    }

    /** The Google Play licence key: property google.licence.key, empty when unset. */
    public String getGoogleSecret() {
        return System.getProperty("google.licence.key", "");
    }
}
