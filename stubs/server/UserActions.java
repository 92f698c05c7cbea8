package server;

/** Backend stand-in: the actions of the me tab, profiles, photos, tags, settings and feedback. */
final class UserActions {

    private UserActions() {
    }

    static void register(BackendServer s) {
    }
}
