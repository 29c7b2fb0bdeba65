package server;

/** The activity and workout area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class ActivityApi {
    static void register(Server s) {
    }
}
