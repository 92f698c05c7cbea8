package server;

/** Backend stand-in: the actions of wallet money, bank cards, pay password and guide applications. */
final class WalletActions {

    private WalletActions() {
    }

    static void register(BackendServer s) {
    }
}
