package server;

/** The charity area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class CharityApi {
    static void register(Server s) {
    }
}
