package server;

/** The tracking area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class TrackingApi {
    static void register(Server s) {
    }
}
