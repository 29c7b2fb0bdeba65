package server;

/** The random activity area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class RandomApi {
    static void register(Server s) {
    }
}
