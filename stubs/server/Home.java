package server;

/**
 * Stand-in backend (see {@link Server}), home: the feeds of the Home and Discover tabs, banners, labels, search, web pages, updates and push.
 */
final class Home {
    private Home() {
    }

    static void register(Server s) {
    }
}
