package server;

/** The notification area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class NotifyApi {
    static void register(Server s) {
    }
}
