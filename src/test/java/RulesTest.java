/*
 * Tests the puzzle rules of KakuroGrid against one fixed grid with two rows and two columns of
 * playable cells. Each test builds a fresh grid through the helper, so no placement carries over
 * between tests. The cases cover placement checks, the first wrong sum, digit masks, clue
 * combinations and the save format.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of KakuroGrid, with GameState's tables. */
public class RulesTest {

	// clues: down 4 and 11 over the columns, across 3 and 12 before the rows
	private static final String GRID = "tst&042&me&1&7&0&3,3&0&1,0,4&1,0,11&1,3,0&2000&2000"
			+ "&1,12,0&2000&2000";

	/**
	 * Fills the four playable cells row by row, a and b in row 1 and c and d in row 2, with 0
	 * leaving a cell empty.
	 */
	private static KakuroGrid grid(final int a, final int b, final int c, final int d) {
		final KakuroGrid grid = new KakuroGrid(GRID);
		grid.setValue(1, 1, a);
		grid.setValue(1, 2, b);
		grid.setValue(2, 1, c);
		grid.setValue(2, 2, d);
		return grid;
	}

	@Test
	public void checkPlacementNamesEachBrokenRule() {
		// Each case expects its own code, and 0 means the placement is allowed.
		assertEquals(0, grid(0, 0, 0, 0).checkPlacement(1, 1, 1));
		assertEquals(1, grid(1, 0, 0, 0).checkPlacement(1, 1, 2));
		assertEquals(2, grid(1, 0, 0, 0).checkPlacement(1, 2, 1));
		assertEquals(3, grid(1, 0, 0, 0).checkPlacement(5, 1, 2));
		assertEquals(4, grid(0, 2, 0, 0).checkPlacement(8, 2, 2));
		assertEquals(5, grid(0, 0, 0, 0).checkPlacement(7, 1, 1));
		assertEquals(6, grid(0, 0, 0, 0).checkPlacement(5, 2, 1));
	}

	@Test
	public void findWrongSumNamesTheFirstWrongLineOrColumn() {
		assertEquals("", grid(1, 2, 3, 9).findWrongSum());
		// Columns are checked before lines, so an empty grid fails at C1 first.
		assertEquals("C1", grid(0, 0, 0, 0).findWrongSum());
		assertEquals("L1", grid(3, 2, 1, 9).findWrongSum());
	}

	@Test
	public void possibilitiesMeetAcrossBothRunsAndLeavePlacedDigitsOut() {
		GameState.setLanguage(0);
		final KakuroGrid grid = grid(0, 0, 0, 0);
		// Bit k stands for digit k+1, so a mask of 1 allows only digit 1.
		assertEquals(1, grid.getPossibilityMask(1, 1));
		assertEquals("3-4-5-7-8-9", KakuroGrid.bitsToString(grid.getPossibilityMask(2, 2)));
		grid.setValue(2, 1, 4);
		assertEquals("8", KakuroGrid.bitsToString(grid.getPossibilityMask(2, 2)));
		assertEquals(0, grid.getPossibilityMask(2, 1));
		assertEquals(0, grid.getPossibilityMask(1, 0));
	}

	@Test
	public void candidatesAreTheCombinationsOfAClueThatHoldThePlacedDigits() {
		final KakuroGrid grid = grid(0, 2, 4, 0);
		// The masks 80, 136 and 260 are {5,7}, {4,8} and {3,9}, each summing to 12. With 4 placed,
		// only 136 remains.
		assertEquals("80&136&260", grid.getRowCandidates(2, 0, false));
		assertEquals("136", grid.getRowCandidates(2, 0, true));
		assertEquals("258", grid.getColumnCandidates(0, 2, true));
		assertEquals("", grid.getColumnCandidates(1, 1, true));
	}

	@Test
	public void aSavedGridReadsBackTheSame() {
		final String saved = grid(1, 2, 0, 9).toSaveString();
		// Each cell is saved as 2000 plus its digit, or 2000 when the cell is empty.
		assertEquals("tst&042&me&1&7&0&3,3&0&1,0,4&1,0,11&1,3,0&2001&2002&1,12,0&2000&2009",
				saved);
		assertEquals(saved, new KakuroGrid(saved).toSaveString());
	}
}
