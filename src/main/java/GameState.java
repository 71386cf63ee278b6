/*
 * Keeps the whole program state in static fields: options, the current grid and its record stores,
 * screen size, localized texts, layout and colours. A static initializer builds sumTable once when
 * the class loads. setViewport derives layout and colours from the screen size, options and
 * currentGrid, so it must run after those are set and again when any of them changes. loadGrid
 * fills the grid store from the bundled grids.txt on first use and reads one grid from it; save
 * writes the current grid back to the same record.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameState {

	// 1 = lay out and start a grid, 2 = playing
	public static int state;
	public static boolean loading;
	public static int gridIndex;
	/**
	 * Cell size from the options; 0 or less lets setViewport fit the cells to the screen.
	 */
	public static int cellSize;
	/**
	 * The rest of the code reads these option flags as 0 or 1. A non-zero autoCheck refuses
	 * rule-breaking digits, colorScheme 1 is dark, language 1 is French, and showPossibles and
	 * showTime set to 1 add to the title bar.
	 */
	public static int autoCheck;
	public static int colorScheme;
	public static int language;
	public static int showPossibles;
	public static int showTime;
	public static KakuroGrid currentGrid;
	public static RecordStore gridStore;
	public static RecordStore optionStore;
	public static int screenWidth;
	public static int screenHeight;
	public static String[] texts;

	/**
	 * bitMasks[d] is the bit for digit d, 1 << (d - 1), so bitMasks[5] is 16. Index 0 is the empty
	 * mask.
	 */
	public static final int[] bitMasks = { 0, 1, 2, 4, 8, 16, 32, 64, 128, 256 };
	// every set of distinct digits as sum * 10000 + count * 1000 + mask, in ascending order of sum
	public static final int[] sumTable = new int[511];

	/**
	 * Layout set by setViewport: menuBottom is the title bar height, and the grid starts below it.
	 */
	public static int menuBottom;
	public static int menuRight;
	public static int menuWidth;
	public static int menuAreaHeight;

	public static int colorBackground;
	public static int colorTitleBackground;
	public static int colorTitleText;
	public static int colorBorder;
	public static int colorScrollbar;
	public static int colorItemSelected;
	public static int colorItem;
	public static int colorDisabled;
	public static int colorBlank;
	public static int colorClue;
	public static int colorDigit;
	public static int colorCursor;

	// grid layout set by setViewport, and the time the play clock started
	static int gridLeft;
	static int gridTop;
	static int cellPixels;
	static long startTime;

	private static final String[] english = {
			"Game", "Next grid", "Loading...", "Check", "About", "Help", "Hint",
			"Combinations", "Menu", "Moves: ", "Show border", "Hide border",
			"Grid solved in ", "Restart grid", " moves!", "Options", "Auto check",
			"Off", "On",
			"This digit is already in the line",
			"This digit is already in the column",
			"The line does not reach its sum",
			"The column does not reach its sum",
			"The line goes over its sum",
			"The column goes over its sum",
			"All sums are right", "Wrong sum in line ", "Wrong sum in column ",
			"Kakuro 1.0\nA number crossword for your phone.",
			"Fill every white cell with a digit from 1 to 9. The digits of a run add up to "
					+ "the clue in front of it: the across sum stands above the diagonal, the "
					+ "down sum below it. A digit appears only once in a run.\n"
					+ "The arrows move the cursor, 1 to 9 enter a digit, 0 clears it and a soft "
					+ "key opens the menu. With auto check on, a digit that breaks a rule is "
					+ "refused.",
			"Across: ", "Down: ", "Possible digits: ",
			"", "", "", "", "", "", "", " in cell ",
			"", "", "", "", "", "", "", "", "", "", "", "", "Rules" };

	private static final String[] french = {
			"Jeu", "Grille suivante", "Chargement...", "Vérifier", "À propos", "Aide",
			"Indice", "Combinaisons", "Menu", "Coups : ", "Afficher bordure",
			"Masquer bordure", "Grille résolue en ", "Recommencer", " coups !", "Options",
			"Vérification auto", "Non", "Oui",
			"Ce chiffre est déjà dans la ligne",
			"Ce chiffre est déjà dans la colonne",
			"La ligne n'atteint pas sa somme",
			"La colonne n'atteint pas sa somme",
			"La ligne dépasse sa somme",
			"La colonne dépasse sa somme",
			"Toutes les sommes sont justes", "Somme fausse en ligne ",
			"Somme fausse en colonne ",
			"Kakuro 1.0\nDes mots croisés de chiffres pour votre téléphone.",
			"Remplissez chaque case blanche d'un chiffre de 1 à 9. Les chiffres d'une suite "
					+ "font la somme indiquée devant elle : la somme horizontale au-dessus de "
					+ "la diagonale, la verticale en dessous. Un chiffre n'apparaît qu'une "
					+ "fois dans une suite.\n"
					+ "Les flèches déplacent le curseur, 1 à 9 entrent un chiffre, 0 l'efface "
					+ "et une touche de fonction ouvre le menu. Avec la vérification auto, un "
					+ "chiffre qui enfreint une règle est refusé.",
			"Horizontal : ", "Vertical : ", "Chiffres possibles : ",
			"", "", "", "", "", "", "", " dans la case ",
			"", "", "", "", "", "", "", "", "", "", "", "", "Règles" };

	static {
		// Each of the 511 non-empty masks sums to exactly one value from 1 to 45, so this fills
		// the table exactly. The mask stays below 1000 and the count below 10, so the three packed
		// fields never overlap.
		int n = 0;
		for (int sum = 1; sum <= 45; sum++) {
			for (int mask = 1; mask < 512; mask++) {
				int total = 0;
				int count = 0;
				for (int digit = 1; digit <= 9; digit++) {
					if ((mask & bitMasks[digit]) != 0) {
						total += digit;
						count++;
					}
				}
				if (total == sum) {
					// For example, {1, 2} has mask 3, sum 3 and count 2, giving 32003.
					sumTable[n++] = sum * 10000 + count * 1000 + mask;
				}
			}
		}
	}

	public static void reset() {
		startTime = System.currentTimeMillis();
	}

	public static void setLanguage(final int n) {
		// Any value other than 1 selects English.
		texts = (n == 1) ? french : english;
	}

	public static void setViewport(final int x, final int y) {
		final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// Title bar height is one line of the small font plus 4 px, the font Game.render draws the
		// bar with.
		menuBottom = font.getHeight() + 4;
		// The popup may take the whole width; MenuBar narrows it to its widest label and keeps
		// its right edge 2 px from the screen's.
		menuRight = 0;
		menuWidth = screenWidth - 4;
		// room for the five items of the longest menu
		menuAreaHeight = 5 * (font.getHeight() + 2) + 10;

		if (currentGrid != null) {
			cellPixels = cellSize;
			// A cellSize of 0 or less means fit: the largest size at which all columns fit right
			// of x and all rows fit below the bar and y. It keeps 1 px spare because drawRect
			// draws one pixel past its width. For example, at 240×320 with x = y = 0, menuBottom
			// 18 and a 6×6 grid: min(239 / 6, 301 / 6) = 39.
			if (cellPixels <= 0) {
				cellPixels = Math.min((screenWidth - x - 1) / currentGrid.columns,
						(screenHeight - menuBottom - y - 1) / currentGrid.rows);
			}
			// Centres the grid in the width right of x; a grid too wide starts at x. In the
			// example above, (240 - 234) / 2 = 3.
			gridLeft = x + Math.max(0, (screenWidth - x - currentGrid.columns * cellPixels) / 2);
			gridTop = menuBottom + y;
		}

		// Every colour is recomputed from colorScheme here, so a scheme change shows only after
		// setViewport runs again.
		final boolean dark = colorScheme == 1;
		colorBackground = dark ? 0x000000 : 0xFFFFFF;
		colorTitleBackground = dark ? 0x202050 : 0x3060C0;
		colorTitleText = dark ? 0xC0C0FF : 0xFFFFFF;
		colorBorder = dark ? 0x808080 : 0x000000;
		colorScrollbar = dark ? 0x8080FF : 0x3060C0;
		colorItemSelected = dark ? 0xFFFF00 : 0xC00000;
		colorItem = dark ? 0xE0E0E0 : 0x000000;
		colorDisabled = 0x808080;
		colorBlank = dark ? 0x303030 : 0x606060;
		colorClue = dark ? 0xC0C0C0 : 0xFFFFFF;
		colorDigit = dark ? 0xFFFFFF : 0x0000A0;
		colorCursor = dark ? 0xFFFF00 : 0xFF0000;
	}

	// Record i of gridStore is grid i; an index past the last grid gives the first.
	public static void loadGrid(int i) {
		try {
			// On first use the store is empty, and each non-empty line of the resource becomes one
			// record. '\r' is dropped so CRLF files work, and flushing on -1 keeps a last line
			// that has no newline.
			if (gridStore.getNumRecords() == 0) {
				final InputStream in = GameState.class.getResourceAsStream("/grids.txt");
				final StringBuffer line = new StringBuffer();
				int c;
				do {
					c = in.read();
					if (c == '\n' || c == -1) {
						if (line.length() > 0) {
							writeRecord(gridStore, line.toString());
						}
						line.setLength(0);
					} else if (c != '\r') {
						line.append((char) c);
					}
				} while (c != -1);
				in.close();
			}

			// Record ids in a new store start at 1, so valid indexes run from 1 to
			// getNumRecords(). Anything else, 0 included, gives grid 1.
			if (i < 1 || i > gridStore.getNumRecords()) {
				i = 1;
			}
			currentGrid = new KakuroGrid(new String(gridStore.getRecord(i)));
			// gridIndex changes only after the grid is built. On an exception, currentGrid and
			// gridIndex keep their earlier values and the error is only printed.
			gridIndex = i;
		} catch (final Exception e) {
			System.out.println(new StringBuffer().append("Dans loadGrid ")
					.append(e.toString()).toString());
		}
	}

	/**
	 * Writes the current grid's save string into the record at gridIndex, the record loadGrid read
	 * it from.
	 */
	public static void save() {
		try {
			final byte[] data = currentGrid.toSaveString().getBytes();
			gridStore.setRecord(gridIndex, data, 0, data.length);
		} catch (final Exception e) {
			System.out.println(new StringBuffer().append("Dans save ")
					.append(e.toString()).toString());
		}
	}

	/**
	 * Appends s as a new record and leaves the store open for the caller. A failure is printed and
	 * dropped.
	 */
	public static void writeRecord(final RecordStore store, final String s) {
		try {
			final byte[] data = s.getBytes();
			store.addRecord(data, 0, data.length);
		} catch (final Exception e) {
			System.out.println(new StringBuffer().append("Dans writeRecord ")
					.append(e.toString()).toString());
		}
	}
}
