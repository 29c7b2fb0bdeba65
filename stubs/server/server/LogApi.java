package server;

/** The activity log area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class LogApi {
    static void register(Server s) {
    }
}
