package server;

/** The GPS route area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class GpsApi {
    static void register(Server s) {
    }
}
