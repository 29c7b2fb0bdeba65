package server;

/** The chat area's endpoints; its issue adds them here with s.on(file, action, handler). */
public class ChatApi {
    static void register(Server s) {
    }
}
