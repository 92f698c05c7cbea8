package server;

/** Backend stand-in: the actions of the home tab, destinations, search and recommended hand-drawn lines. */
final class HomeActions {

    private HomeActions() {
    }

    static void register(BackendServer s) {
    }
}
