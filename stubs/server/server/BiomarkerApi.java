package server;

/** The biomarker area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class BiomarkerApi {
    static void register(Server s) {
    }
}
