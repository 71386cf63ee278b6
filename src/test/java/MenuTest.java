/*
 * JUnit tests that work the menus through the Phone helper on MicroEmulator's headless phone and
 * read Game's private fields by reflection. Each test starts from a wiped phone showing grid 1.
 * They cover switching menus, every Game, Help and Options item, and how an item's bubble handles
 * keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The menus and their items. */
public class MenuTest {

	private static boolean menuOpen() throws Exception {
		return ((Boolean) Phone.field(Phone.game, "menuOpen")).booleanValue();
	}

	private static int menuIndex() throws Exception {
		return ((MenuManager) Phone.field(Phone.game, "menu")).getMenuIndex();
	}

	private static String label(final int menu, final int item) throws Exception {
		// Goes through Game's MenuManager to its menu bar and that bar's Vector of menus to read
		// an item's label.
		final Object bar = Phone.field(Phone.field(Phone.game, "menu"), "menuBar");
		final Menu shown = (Menu) ((Vector) Phone.field(bar, "menus")).elementAt(menu);
		return ((MenuItem) shown.items.elementAt(item)).label;
	}

	@Test
	public void softKeysOpenAndCloseTheMenuAndKeysChooseAnItem() throws Exception {
		Phone.start();
		Phone.keys(Phone.SOFT);
		assertTrue(menuOpen());
		Phone.keys(-7);
		assertFalse(menuOpen());

		// RIGHT and '*' both step to the next menu, wrapping from the Options menu (2) back to
		// Game (0).
		Phone.keys(Phone.SOFT, Phone.RIGHT);
		assertEquals(1, menuIndex());
		Phone.keys('*');
		assertEquals(2, menuIndex());
		Phone.keys('*');
		assertEquals(0, menuIndex());

		// down to the fourth item, Check, which FIRE runs
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertFalse(menuOpen());
		// Check on the fresh grid reports a wrong column sum, with the column's number after
		// texts[27].
		assertEquals(GameState.texts[27] + "2", Phone.bubble());

		// FIRE closes that bubble. Game item '8' is beyond the handled ids, so it shows the about
		// text.
		Phone.keys(Phone.FIRE);
		Phone.choose(0, '8');
		assertEquals(GameState.texts[28], Phone.bubble());
	}

	@Test
	public void nextGridSavesThisOneAndComesBackAfterTheLast() throws Exception {
		Phone.start();
		Phone.moveTo(1, 2);
		Phone.keys('2');
		// Next grid starts with 0 moves. Two more calls wrap the index back to 1, so the store
		// holds three grids, and grid 1's saved digit and single move come back.
		Phone.choose(0, '0');
		Phone.waitForGrid();
		assertEquals(2, GameState.gridIndex);
		assertEquals(0, GameState.currentGrid.moves);

		Phone.choose(0, '0');
		Phone.waitForGrid();
		Phone.choose(0, '0');
		Phone.waitForGrid();
		assertEquals(1, GameState.gridIndex);
		assertEquals(2, GameState.currentGrid.getValue(1, 2));
		assertEquals(1, GameState.currentGrid.moves);
	}

	@Test
	public void restartGridClearsDigitsAndMoves() throws Exception {
		Phone.start();
		Phone.moveTo(1, 2);
		Phone.keys('2');
		Phone.choose(0, '1');
		assertEquals(0, GameState.currentGrid.getValue(1, 2));
		assertEquals(0, GameState.currentGrid.moves);
	}

	@Test
	public void theBorderItemHidesAndShowsCellBorders() throws Exception {
		Phone.start();
		final int size = GameState.cellPixels;
		// the line between the entry cells (1, 2) and (1, 3)
		final int x = GameState.gridLeft + 3 * size;
		final int y = GameState.gridTop + size + size / 2;
		assertEquals(GameState.colorBorder, Phone.pixel(Phone.paint(), x, y));
		Phone.choose(0, '2');
		// With borders hidden the point shows the background, because entry cells are not filled.
		// The item's label turns into texts[10].
		assertEquals(GameState.colorBackground, Phone.pixel(Phone.paint(), x, y));
		assertEquals(GameState.texts[10], label(0, 2));
		Phone.choose(0, '2');
		assertEquals(GameState.colorBorder, Phone.pixel(Phone.paint(), x, y));
	}

	@Test
	public void hintsAloneSolveTheFirstGrid() throws Exception {
		Phone.start();
		final KakuroGrid grid = GameState.currentGrid;
		// Grid 1 has 16 entry cells, and each hint moves the cursor to one of them. The hint reads
		// digit + texts[40] + "row,col" with one-digit numbers, so the text from index 1 to the
		// character before ',' is texts[40] and the last character is the column. FIRE closes the
		// bubble and the named digit is typed into the hinted cell.
		for (int i = 0; i < 16; i++) {
			Phone.choose(1, '0');
			final String hint = Phone.bubble();
			assertEquals(GameState.texts[40], hint.substring(1, hint.indexOf(',') - 1));
			assertEquals(hint.charAt(hint.length() - 1) - '0', Phone.cursorCol());
			Phone.keys(Phone.FIRE, hint.charAt(0));
		}
		assertEquals(0, grid.countEmptyCells());
		Phone.keys(Phone.FIRE);
		Phone.choose(0, '3');
		assertEquals(GameState.texts[25], Phone.bubble());
	}

	@Test
	public void aHintOnAGridThatContradictsItsCluesSaysSo() throws Exception {
		Phone.start("autoCheck=0");
		Phone.moveTo(1, 2);
		Phone.keys('9', Phone.RIGHT, '9');
		Phone.choose(1, '0');
		assertEquals("Error in grid", Phone.bubble());
	}

	@Test
	public void combinationsShowAClueCellsRunsOrAnEntryCellsDigits() throws Exception {
		Phone.start();
		Phone.moveTo(1, 1);
		Phone.choose(1, '1');
		// Clue cell (1, 1) shows the across then the down digit sets on two lines. Entry cell (2,
		// 1) shows its possible digits.
		assertEquals(GameState.texts[30] + "5-6, 4-7, 3-8, 2-9\n" + GameState.texts[31] + "8-9",
				Phone.bubble());
		Phone.keys(Phone.FIRE);
		Phone.moveTo(2, 1);
		Phone.choose(1, '1');
		assertEquals(GameState.texts[32] + "8-9", Phone.bubble());
	}

	@Test
	public void rulesScrollWithUpAndDownAndCloseWithAnyOtherKey() throws Exception {
		Phone.start();
		Phone.choose(1, '2');
		assertEquals(GameState.texts[29], Phone.bubble());
		final Object bubble = Phone.field(Phone.game, "bubble");
		Phone.keys(Phone.DOWN);
		// The scroll takes effect at paint: DOWN moves it by one and UP moves it back. RIGHT
		// closes the bubble without moving the cursor.
		Phone.paint();
		assertEquals(Integer.valueOf(1), Phone.field(bubble, "scrollOffset"));
		Phone.keys(Phone.UP);
		assertEquals(Integer.valueOf(0), Phone.field(bubble, "scrollOffset"));
		Phone.keys(Phone.RIGHT);
		assertNull(Phone.bubble());
		assertEquals(0, Phone.cursorCol());
	}

	@Test
	public void autoCheckCanBeTurnedOffAndThenKeepsAnyDigit() throws Exception {
		Phone.start();
		// SOFT, RIGHT, RIGHT opens the Options menu, and FIRE toggles auto check. The label joins
		// the option name and its state with '|'.
		Phone.keys(Phone.SOFT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		assertEquals(0, GameState.autoCheck);
		assertEquals(GameState.texts[16] + "|" + GameState.texts[17], label(2, 0));
		Phone.moveTo(1, 2);
		Phone.keys('2', Phone.RIGHT, '2');
		assertNull(Phone.bubble());
		assertEquals(2, GameState.currentGrid.getValue(1, 3));
	}
}
