package server;

/**
 * Stand-in backend (see {@link Server}), the chorus (KTV) app: its MF_* calls and long-connection commands.
 */
final class Chorus {
    private Chorus() {
    }

    static void register(Server s) {
    }
}
