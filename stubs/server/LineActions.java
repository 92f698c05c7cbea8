package server;

/** Backend stand-in: the actions of publishing lines: release, edit, my lines, tags. */
final class LineActions {

    private LineActions() {
    }

    static void register(BackendServer s) {
    }
}
