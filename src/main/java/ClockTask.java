/*
 * Gives a repaint once a second using single-use timers. Each run cancels the game's current
 * Timer, clears it and repaints the canvas, then installs a fresh Timer that runs a new ClockTask
 * one second later.
 */
import java.util.Timer;
import java.util.TimerTask;

public final class ClockTask extends TimerTask {

	private final Game game;
	
    public ClockTask(Game game) {
    	this.game = game;
    }
    @Override
    public final void run() {
        // one-shot timer, rescheduled every second after a repaint
        Game.getTimer(game).cancel();
        Game.setTimer(game, null);
        Game.getCanvas(game).repaint();
        Game.setTimer(game, new Timer());
        Game.getTimer(game).schedule(new ClockTask(game), 1000L);
    }

}
