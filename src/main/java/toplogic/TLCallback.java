package toplogic;

/**
 * Result of a TLImageCompressor, delivered on the main thread.
 */
public interface TLCallback {
    void processFinish(String output);
}
