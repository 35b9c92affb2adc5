package server;

/**
 * Stand-in backend (see {@link Server}), gifts and pay: the gift list, sending gifts, balances, charge gears and contribution lists.
 */
final class GiftsPay {
    private GiftsPay() {
    }

    static void register(Server s) {
    }
}
