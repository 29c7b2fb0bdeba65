package server;

/** The plan area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class PlanApi {
    static void register(Server s) {
    }
}
