package server;

/** Backend stand-in: the actions of line detail pages, collections and coupons. */
final class DetailActions {

    private DetailActions() {
    }

    static void register(BackendServer s) {
    }
}
