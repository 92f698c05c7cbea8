package server;

/** Backend stand-in: the actions of contacts for the messages tab. */
final class MessageActions {

    private MessageActions() {
    }

    static void register(BackendServer s) {
    }
}
