package server;

/**
 * Stand-in backend (see {@link Server}), rooms: live info, seats, chat, PK, red packets and games, with their long-connection events.
 */
final class Rooms {
    private Rooms() {
    }

    static void register(Server s) {
    }
}
