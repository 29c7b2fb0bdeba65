package server;

/** The allies area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class AlliesApi {
    static void register(Server s) {
    }
}
