package toplogic;

/**
 * Result of a TLHTTPRequest, always delivered on the main thread: processFinish with the body of a
 * 200 answer, or processFailed when the request could not be made or the status was not 200.
 */
public interface TLHTTPCallback {
    void processFinish(String response);

    void processFailed(int responseCode, String message);
}
