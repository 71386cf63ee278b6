/*
 * Timer task that marks the game for redraw and then advances it by one tick.
 */
import java.util.TimerTask;

public final class AlertTask extends TimerTask {
	
    private final Game game;
    
    public AlertTask(Game game) {
    	this.game = game;
    }

    public final void run() {
        Game.setRedrawPending(game, true);
        Game.tick(game);
    }

}
