package server;

/** Backend stand-in: the actions of orders, payment, group buys and reviews. */
final class OrderActions {

    private OrderActions() {
    }

    static void register(BackendServer s) {
    }
}
