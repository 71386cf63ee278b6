/*
 * Tests that options and progress kept in record stores survive closing and restarting the MIDlet,
 * and that options written before a start take effect. Phone keeps the record-store files across
 * close and restart and writes the given "key=value" records before the second start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Stored options and saved progress. */
public class OptionsTest {

	@Test
	public void optionsChangedInTheGameAreThereAtTheNextStart() throws Exception {
		Phone.start();
		// Turns auto check off and moves to grid 2; both are expected back after the restart.
		Phone.keys(Phone.SOFT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		Phone.choose(0, '0');
		Phone.waitForGrid();
		Phone.close();
		Phone.restart();
		assertEquals(0, GameState.autoCheck);
		assertEquals(2, GameState.gridIndex);
	}

	@Test
	public void aStoredValueThatIsNoNumberLeavesTheDefaultsAndTheGameStarts() throws Exception {
		// MicroEmulator enumerates the records from the last one written
		Phone.start("autoCheck=0", "grid=two");
		// grid=two is read first and holds no number, so even autoCheck=0 is not applied and every
		// option keeps its default.
		assertEquals(2, GameState.state);
		assertEquals(1, GameState.gridIndex);
		assertEquals(1, GameState.autoCheck);
	}

	@Test
	public void digitsAndMovesAreThereAtTheNextStart() throws Exception {
		Phone.start();
		Phone.moveTo(1, 2);
		// '2', '0', '2' are three changes, so three moves are saved.
		Phone.keys('2', '0', '2');
		// a call pauses the game and resumes it
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
		assertSame(Phone.canvas, Display.getDisplay(Phone.midlet).getCurrent());
		assertEquals(2, GameState.currentGrid.getValue(1, 2));
		Phone.close();
		Phone.restart();
		assertEquals(2, GameState.currentGrid.getValue(1, 2));
		assertEquals(3, GameState.currentGrid.moves);
	}

	@Test
	public void storedOptionsChangeLanguageColoursCellSizeAndTheBar() throws Exception {
		Phone.start("language=1", "colorScheme=1", "cellsize=15", "showPossibles=1");
		assertEquals("Jeu", GameState.texts[0]);
		assertEquals(15, GameState.cellPixels);
		final Image blank = Phone.paint();
		// The bottom-left corner shows the dark scheme's black background.
		assertEquals(0x000000, Phone.pixel(blank, 0, Phone.canvas.getHeight() - 1));

		// on the empty entry cell (2, 1) the bar shows its possible digits
		Phone.moveTo(2, 1);
		final Image entry = Phone.paint();
		// Comparing the title bar pixel by pixel shows its text changed once the cursor is on an
		// empty entry cell.
		boolean differs = false;
		for (int x = 0; x < Phone.canvas.getWidth(); x++) {
			for (int y = 0; y < GameState.menuBottom; y++) {
				differs |= Phone.pixel(blank, x, y) != Phone.pixel(entry, x, y);
			}
		}
		assertEquals(true, differs);
	}

	@Test
	public void theClockIsRepaintedEachSecond() throws Exception {
		Phone.start("showTime=1");
		final Timer timer = Game.getTimer(Phone.game);
		assertNotNull(timer);
		// After 1.5 s the clock task has run once and the game holds a different Timer.
		Thread.sleep(1500);
		assertNotSame(timer, Game.getTimer(Phone.game));
	}
}
