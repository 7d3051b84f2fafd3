package unnamed;

/**
 * The screens reach the one game canvas under the name each of them was written with.
 */
public interface GameHost {
    /**
     * All three names hold the same instance, made once.
     */
    GameCanvas host = new GameCanvas();
    GameCanvas canvas = host;
    GameCanvas screen = host;
}
