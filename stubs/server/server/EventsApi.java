package server;

/** The events area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class EventsApi {
    static void register(Server s) {
    }
}
