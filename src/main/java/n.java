/*
 * Full-screen canvas variant. paint records the screen size in GameState and, in state 1, resets
 * the viewport and updates the game before rendering. Keys act on release: a release after a press
 * goes to the game with its game action, followed by a repaint.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class n extends FullCanvas {

	private Game game;
	private boolean keyDown;

	public n() {
		game = new Game(this);
		keyDown = false;
	}

	@Override
	public final void paint(final Graphics gfx) {
		GameState.screenWidth = getWidth();
		GameState.screenHeight = getHeight();

		if (GameState.state == 1) {
			GameState.setViewport(0, 0);
			game.update();
		}
		game.render(gfx);
	}

	@Override
	public final void keyPressed(final int keyCode) {
		keyDown = true;
	}

	@Override
	public final void keyReleased(final int keyCode) {
		if (!keyDown) {
			return;
		}
		keyDown = false;

		final int action = getGameAction(keyCode);
		game.handleKey(keyCode, action);
		repaint();
	}
}
