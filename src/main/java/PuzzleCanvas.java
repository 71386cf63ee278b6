/*
 * Draws the game and passes input to a Game controller. Each paint stores the canvas size in
 * GameState and, while GameState.state is 1, resets the viewport and calls update before render. A
 * key acts once, on release after a press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PuzzleCanvas extends Canvas
{
	private Game controller;
	private boolean keyPending;
	public PuzzleCanvas()
	{
		controller = new Game(this);
		keyPending = false;
	}

	public final void paint(Graphics g)
	{
		GameState.screenWidth = this.getWidth();
		GameState.screenHeight = this.getHeight();
		if (GameState.state == 1)
		{
			GameState.setViewport(0, 0);
			controller.update();
		}
		controller.render(g);
	}

	public final void keyPressed(int keyCode)
	{
		keyPending = true;
	}

	public final void keyReleased(int keyCode)
	{
		if (keyPending)
		{
			keyPending = false;
			int action = getGameAction(keyCode);
			controller.handleKey(keyCode, action);
			repaint();
		}
	}
}
