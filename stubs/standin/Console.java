// Stand-in host: the console of the stand-in game. Every line the player would see or hear is
// printed here, one line each, tagged with where it appeared.
package standin;

public final class Console {
    private Console() {
    }

    /** Prints {@code [kind] text}; kind is chat, system, actionbar, feedback, error, sound, screen, hud or render. */
    public static synchronized void line(String kind, String text) {
        System.out.println("[" + kind + "] " + text);
        System.out.flush();
    }
}
