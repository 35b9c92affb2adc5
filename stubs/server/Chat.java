package server;

/**
 * Stand-in backend (see {@link Server}), chat: private conversations and messages, greetings and group chats.
 */
final class Chat {
    private Chat() {
    }

    static void register(Server s) {
    }
}
