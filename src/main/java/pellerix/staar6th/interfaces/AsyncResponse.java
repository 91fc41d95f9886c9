package pellerix.staar6th.interfaces;

/**
 * Receives the result of an asynchronous request on the main thread.
 */
public interface AsyncResponse {
    void processFinish(Object output);
}
