package server;

/** Backend stand-in: the actions of the help board: questions, answers, offers to guide. */
final class HelpActions {

    private HelpActions() {
    }

    static void register(BackendServer s) {
    }
}
