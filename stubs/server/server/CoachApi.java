package server;

/** The coach area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class CoachApi {
    static void register(Server s) {
    }
}
