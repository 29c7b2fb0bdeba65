package server;

/** The diet and recipe area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class DietApi {
    static void register(Server s) {
    }
}
