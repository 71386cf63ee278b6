/*
 * End-to-end play tests covering a start from the built jar and a start through Phone, cursor
 * bounds, digit entry and move counting, a refused digit and its alert, and solving grid 1. Grid 1
 * is 6×6, so rows and columns run from 0 to 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Start, move, enter digits, solve. */
public class PlayTest {

	// grid 1's solution, row by row; 0 where a cell takes no digit
	static final String SOLUTION = "000000002900093140081083008971000210";

	@Test
	public void startsFromTheJarOnAPhoneWithoutNokiasApi() throws Exception {
		// The jar runs with an in-memory record store and its own class loader. That makes the
		// test's GameState a different class, so the fields are read by reflection through the
		// MIDlet's loader.
		Headless.main(new String[] { "--rms", "memory", "target/kakuro-1.0.jar" });
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// the jar's classes are loaded apart from the test's
		final Class state = midlet.getClass().getClassLoader().loadClass("GameState");
		for (int i = 0; i < 500 && (state.getField("state").getInt(null) != 2
				|| Display.getDisplay(midlet).getCurrent() == null); i++) {
			Thread.sleep(10);
		}
		final Canvas canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
		assertEquals("PuzzleCanvas", canvas.getClass().getName());
		assertEquals(2, state.getField("state").getInt(null));
		assertEquals(1, state.getField("gridIndex").getInt(null));
	}

	@Test
	public void startsFullScreenOnANokiaPhoneWithTheGridFitted() throws Exception {
		Phone.start();
		assertTrue(Phone.canvas instanceof n);
		assertEquals(2, GameState.state);
		assertEquals(1, GameState.gridIndex);

		final int size = GameState.cellPixels;
		final int width = Phone.canvas.getWidth();
		final int height = Phone.canvas.getHeight();
		// With x and y at 0, the 6×6 grid is fitted to the width and to the height below the title
		// bar, each less 1 px.
		assertEquals(Math.min((width - 1) / 6, (height - GameState.menuBottom - 1) / 6), size);
		final Image screen = Phone.paint();
		// Cell (0, 0) takes no digit, so its centre is filled with colorBlank.
		assertEquals(GameState.colorBlank, Phone.pixel(screen, GameState.gridLeft + size / 2,
				GameState.gridTop + size / 2));
		assertEquals(GameState.colorTitleBackground, Phone.pixel(screen, width / 2, 1));
	}

	@Test
	public void theCursorStaysInsideTheGrid() throws Exception {
		Phone.start();
		Phone.keys(Phone.UP, Phone.LEFT);
		assertEquals(0, Phone.cursorRow());
		assertEquals(0, Phone.cursorCol());
		// Seven steps right and down stop at the last row and column, 5.
		for (int i = 0; i < 7; i++) {
			Phone.keys(Phone.RIGHT, Phone.DOWN);
		}
		assertEquals(5, Phone.cursorRow());
		assertEquals(5, Phone.cursorCol());
	}

	@Test
	public void digitsGoIntoEntryCellsAndEachChangeIsAMove() throws Exception {
		Phone.start();
		final KakuroGrid grid = GameState.currentGrid;
		Phone.moveTo(1, 2);
		Phone.keys('3');
		assertEquals(3, grid.getValue(1, 2));
		Phone.keys('0', '0');
		assertEquals(0, grid.getValue(1, 2));
		assertEquals(2, grid.moves);

		// (1, 1) is not an entry cell, so '5' changes nothing and costs no move.
		Phone.moveTo(1, 1);
		Phone.keys('5');
		assertEquals(2, grid.moves);
	}

	@Test
	public void aRefusedDigitIsNotKeptAndItsAlertClosesItself() throws Exception {
		Phone.start();
		final KakuroGrid grid = GameState.currentGrid;
		Phone.moveTo(1, 2);
		Phone.keys('2', Phone.RIGHT, '2');
		assertEquals(0, grid.getValue(1, 3));
		assertEquals(1, grid.moves);
		assertEquals(GameState.texts[19], Phone.bubble());
		Thread.sleep(2500);
		assertNull(Phone.bubble());

		// the next key closes an alert too, and does nothing else
		Phone.keys('2', Phone.LEFT);
		assertNull(Phone.bubble());
		assertEquals(3, Phone.cursorCol());
	}

	@Test
	public void fillingTheLastCellSolvesTheGrid() throws Exception {
		Phone.start();
		// Index i of SOLUTION is cell (i / 6, i % 6). Its 16 non-zero digits fill each entry cell
		// once, so the grid is solved in 16 moves.
		for (int i = 0; i < SOLUTION.length(); i++) {
			if (SOLUTION.charAt(i) != '0') {
				Phone.moveTo(i / 6, i % 6);
				Phone.keys(SOLUTION.charAt(i));
			}
		}
		assertEquals(GameState.texts[12] + 16 + GameState.texts[14], Phone.bubble());
	}
}
