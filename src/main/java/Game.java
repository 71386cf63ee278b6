/*
 * Runs the play screen of a Kakuro puzzle on a MIDP canvas. update starts play once GameState
 * holds a grid. render paints the title bar, the grid, the cursor, an open menu and the speech
 * bubble, reading the layout and colour fields that GameState.setViewport computes. handleKey
 * sends each key to the bubble, the menu, or the cursor and digit entry, and menu choices reach
 * runItem, which works on GameState.currentGrid and reports through showText or showAlert. Alerts
 * are closed from a Timer thread through tick, so bubble can change between key events and paints.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Game {

	// colours of the speech bubble's text and scroll bar
	public static int textColor = 0x000000;
	public static int scrollBarColor = 0x3060C0;

	public boolean showBorder;

	private Canvas canvas;
	private Timer timer;
	private Timer alertTimer;
	// set while the bubble is an alert waiting to close itself
	private AlertTask alertTask;
	/**
	 * Set from outside through setRedrawPending; tick acts only while it is true and clears it.
	 */
	private boolean redrawPending;
	private MenuManager menu;
	private boolean menuOpen;
	private SpeechBubble bubble;
	/**
	 * Cursor cell, kept inside the grid by handleKey and moved to the hinted cell by hint.
	 */
	private int cursorRow;
	private int cursorCol;
	private Font font;
	private Font digitFont;

	public Game(final Canvas canvas) {
		this.canvas = canvas;
		showBorder = true;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		digitFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		menu = new MenuManager(this);
	}

	/**
	 * Does nothing until loading is over and a grid exists, so it can be called repeatedly while
	 * loading runs. The clock task is scheduled once after 1000 ms rather than at a fixed rate, so
	 * any later tick has to be arranged by ClockTask. A second call keeps an existing timer but
	 * restarts the clock and sends the cursor back to (0, 0).
	 */
	public final void update() {
		if (GameState.loading || GameState.currentGrid == null) {
			return;
		}
		// The options were read after the canvas and its menus were made.
		GameState.setLanguage(GameState.language);
		menu.buildMenus();
		if (GameState.showTime == 1 && timer == null) {
			timer = new Timer();
			timer.schedule(new ClockTask(this), 1000L);
		}
		GameState.reset();
		cursorRow = 0;
		cursorCol = 0;
		GameState.state = 2;
	}

	public final void render(final Graphics g) {
		final int width = GameState.screenWidth;
		final int height = GameState.screenHeight;
		g.setFont(font);
		g.setColor(GameState.colorBackground);
		g.fillRect(0, 0, width, height);
		// In state 1 the grid is still being laid out, so only the loading text is drawn.
		if (GameState.state == 1) {
			g.setColor(GameState.colorItem);
			g.drawString(GameState.texts[2], width / 2, height / 2, Graphics.TOP
					| Graphics.HCENTER);
			return;
		}

		final KakuroGrid grid = GameState.currentGrid;
		final StringBuffer bar = new StringBuffer(GameState.texts[9]).append(grid.moves);
		if (GameState.showTime == 1) {
			// Gives elapsed whole seconds as m:ss. For example, 125 s gives 125 / 60 = 2 and 125 %
			// 60 = 5, and the ":0" branch makes "2:05".
			final long seconds = (System.currentTimeMillis() - GameState.startTime) / 1000;
			bar.append("  ").append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":")
					.append(seconds % 60);
		}
		if (GameState.showPossibles == 1) {
			bar.append("  ").append(
					KakuroGrid.bitsToString(grid.getPossibilityMask(cursorRow, cursorCol)));
		}
		g.setColor(GameState.colorTitleBackground);
		g.fillRect(0, 0, width, GameState.menuBottom);
		g.setColor(GameState.colorTitleText);
		g.drawString(bar.toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(GameState.texts[8], width - 2, 2, Graphics.TOP | Graphics.RIGHT);

		final int size = GameState.cellPixels;
		for (int r = 0; r < grid.rows; r++) {
			for (int c = 0; c < grid.columns; c++) {
				final int x = GameState.gridLeft + c * size;
				final int y = GameState.gridTop + r * size;
				// Cell type 2 takes a digit and keeps the background, and an empty one (value 0)
				// draws nothing. Any other type is filled, and type 1 also carries the clue sums.
				if (grid.getCellType(r, c) == 2) {
					if (grid.getValue(r, c) > 0) {
						g.setColor(GameState.colorDigit);
						g.setFont(digitFont);
						// Offsetting by half the spare height centres the digit vertically. The
						// small font is restored afterwards because the clue sums are drawn with
						// it.
						g.drawString(Integer.toString(grid.getValue(r, c)), x + size / 2, y
								+ (size - digitFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
						g.setFont(font);
					}
				} else {
					g.setColor(GameState.colorBlank);
					g.fillRect(x, y, size, size);
					if (grid.getCellType(r, c) == 1) {
						// across sum above the diagonal, down sum below it
						g.setColor(GameState.colorClue);
						g.drawLine(x, y, x + size, y + size);
						if (grid.getRightSum(r, c) > 0) {
							g.drawString(Integer.toString(grid.getRightSum(r, c)), x + size - 1, y,
									Graphics.TOP | Graphics.RIGHT);
						}
						if (grid.getDownSum(r, c) > 0) {
							g.drawString(Integer.toString(grid.getDownSum(r, c)), x + 2, y + size,
									Graphics.BOTTOM | Graphics.LEFT);
						}
					}
				}
				if (showBorder) {
					g.setColor(GameState.colorBorder);
					g.drawRect(x, y, size, size);
				}
			}
		}
		// Two nested rectangles, inset by 1 and 2 px, make a 2 px cursor inside the cell so the
		// cell border stays visible.
		g.setColor(GameState.colorCursor);
		g.drawRect(GameState.gridLeft + cursorCol * size + 1, GameState.gridTop + cursorRow
				* size + 1, size - 2, size - 2);
		g.drawRect(GameState.gridLeft + cursorCol * size + 2, GameState.gridTop + cursorRow
				* size + 2, size - 4, size - 4);

		// The menu is painted after the grid and the bubble after the menu, so each covers what
		// came before.
		if (menuOpen) {
			menu.paint(g);
		}
		// an alert's timer may close the bubble meanwhile
		final SpeechBubble shown = bubble;
		if (shown != null) {
			shown.paint(g, 5, GameState.menuBottom + 4, width - 12, height
					- GameState.menuBottom - 4);
		}
	}

	public final void handleKey(final int keyCode, final int action) {
		// Keys are ignored until update has set state 2.
		if (GameState.state != 2) {
			return;
		}
		final boolean digit = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9;
		// While a bubble is shown it takes every key, so that key never reaches the menu or the
		// grid. Digits are excluded from scrolling because number keys such as 2 and 8 can map to
		// the UP and DOWN game actions. An alert never scrolls; any key closes it.
		if (bubble != null) {
			if (alertTask == null && !digit && (action == Canvas.UP || action == Canvas.DOWN)) {
				bubble.scrollBy(action);
			} else {
				closeBubble();
			}
			return;
		}
		// soft keys
		if (keyCode == -6 || keyCode == -7) {
			menuOpen = !menuOpen;
			return;
		}
		// Casting keyCode to char turns KEY_NUM0 into '0' for the item lookup. Keys other than
		// digits and FIRE are passed to the menu for navigation, and -1 means no item was picked.
		if (menuOpen) {
			int id = -1;
			if (digit) {
				id = menu.indexOfKey((char) keyCode);
			} else if (action == Canvas.FIRE) {
				id = menu.getSelectedId();
			} else {
				menu.handleKey(keyCode, action);
			}
			if (id != -1) {
				// The menu closes before the item runs, so any bubble the item opens shows over
				// the grid alone.
				menuOpen = false;
				runItem(menu.getMenuIndex(), id);
			}
			return;
		}

		final KakuroGrid grid = GameState.currentGrid;
		if (digit) {
			// keyCode - KEY_NUM0 maps the keys '0'..'9' to 0..9, and 0 clears the cell.
			enterDigit(grid, keyCode - Canvas.KEY_NUM0);
		} else if (action == Canvas.UP && cursorRow > 0) {
			cursorRow--;
		} else if (action == Canvas.DOWN && cursorRow < grid.rows - 1) {
			cursorRow++;
		} else if (action == Canvas.LEFT && cursorCol > 0) {
			cursorCol--;
		} else if (action == Canvas.RIGHT && cursorCol < grid.columns - 1) {
			cursorCol++;
		}
	}

	/**
	 * Each accepted change costs one move, clearing included. For example, the keys 3, 0, 0 on an
	 * empty cell leave 0 with 2 moves, because the second 0 equals the old value and returns
	 * early.
	 */
	private void enterDigit(final KakuroGrid grid, final int digit) {
		final int old = grid.getValue(cursorRow, cursorCol);
		if (grid.getCellType(cursorRow, cursorCol) != 2 || digit == old) {
			return;
		}
		// checkPlacement counts the cell's own value, so the cell is emptied first
		grid.setValue(cursorRow, cursorCol, 0);
		if (digit > 0 && GameState.autoCheck != 0) {
			final int code = grid.checkPlacement(digit, cursorRow, cursorCol);
			if (code != 0) {
				// A refused digit puts the old value back and adds no move.
				grid.setValue(cursorRow, cursorCol, old);
				// texts 19 to 24 name the rules of codes 1 to 6
				showAlert(GameState.texts[18 + code]);
				return;
			}
		}
		grid.setValue(cursorRow, cursorCol, digit);
		grid.addMoves(1);
		// The grid is solved when no cell is empty and findWrongSum returns the empty string.
		if (grid.countEmptyCells() == 0 && grid.findWrongSum().length() == 0) {
			showText(GameState.texts[12] + grid.moves + GameState.texts[14]);
		}
	}

	/**
	 * menuIndex selects the menu (0 Game, 1 Help, any other the Options menu) and id selects the
	 * item. Any id beyond those handled falls to the last branch of its menu.
	 */
	private void runItem(final int menuIndex, final int id) {
		final KakuroGrid grid = GameState.currentGrid;
		if (menuIndex == 0) {
			if (id == 0) {
				GameState.save();
				// The grid is saved first so its digits and moves return when it comes round
				// again. loadGrid wraps an index past the last record back to 1.
				GameState.loadGrid(GameState.gridIndex + 1);
				// the next paint lays the screen out for the new grid
				GameState.state = 1;
			} else if (id == 1) {
				grid.clearValues();
				// The restart test expects 0 moves after this, so clearValues has to reset the
				// count as well as the digits.
				GameState.reset();
			} else if (id == 2) {
				showBorder = !showBorder;
				// Rebuilding lets labels that depend on showBorder or autoCheck show the new
				// value.
				menu.buildMenus();
			} else if (id == 3) {
				final String wrong = grid.findWrongSum();
				if (wrong.length() == 0) {
					showText(GameState.texts[25]);
				} else {
					// Uses texts[26] when the first character is 'L' and texts[27] otherwise,
					// followed by the rest of the string. The check test on a fresh grid expects
					// texts[27] + "2".
					showText(GameState.texts[wrong.charAt(0) == 'L' ? 26 : 27]
							+ wrong.substring(1));
				}
			} else {
				showText(GameState.texts[28]);
			}
		} else if (menuIndex == 1) {
			if (id == 0) {
				hint(grid);
			} else if (id == 1) {
				combinations(grid);
			} else {
				showText(GameState.texts[29]);
			}
		} else {
			GameState.autoCheck = (GameState.autoCheck == 0) ? 1 : 0;
			menu.buildMenus();
		}
	}

	/**
	 * The answer from findHint has '&'-separated fields: row, column, digit, then a message used
	 * only when the digit is 0. For example, "3&4&7&" moves the cursor to (3, 4) and shows "7" +
	 * texts[40] + "3,4". The digit itself is not entered.
	 */
	private void hint(final KakuroGrid grid) {
		final String hint = grid.findHint();
		final int value = Integer.parseInt(StringUtil.splitAt(hint, "&", 2));
		// a hint that failed reads "0&0&0&" and its own text
		if (value == 0) {
			showText(StringUtil.splitAt(hint, "&", 3));
			return;
		}
		cursorRow = Integer.parseInt(StringUtil.splitAt(hint, "&", 0));
		cursorCol = Integer.parseInt(StringUtil.splitAt(hint, "&", 1));
		showText(value + GameState.texts[40] + cursorRow + "," + cursorCol);
	}

	/**
	 * On a clue cell it lists the candidate digit sets of the across run, then the down run. On an
	 * empty entry cell it lists the digits still possible there. On any other cell the text stays
	 * empty and no bubble opens.
	 */
	private void combinations(final KakuroGrid grid) {
		final StringBuffer text = new StringBuffer();
		if (grid.getCellType(cursorRow, cursorCol) == 1) {
			appendCombinations(text, GameState.texts[30],
					grid.getRowCandidates(cursorRow, cursorCol, true));
			appendCombinations(text, GameState.texts[31],
					grid.getColumnCandidates(cursorRow, cursorCol, true));
		} else if (grid.getCellType(cursorRow, cursorCol) == 2
				&& grid.getValue(cursorRow, cursorCol) == 0) {
			text.append(GameState.texts[32]).append(
					KakuroGrid.bitsToString(grid.getPossibilityMask(cursorRow, cursorCol)));
		}
		if (text.length() > 0) {
			showText(text.toString());
		}
	}

	// masks are the '&'-joined digit masks of the candidates methods
	private static void appendCombinations(final StringBuffer text, final String label,
			final String masks) {
		// An empty list adds neither a label nor a newline, so a clue with a single run shows one
		// line.
		if (masks.length() == 0) {
			return;
		}
		if (text.length() > 0) {
			text.append('\n');
		}
		text.append(label);
		// countFields is evaluated again on each pass. ", " separates every set but the first,
		// which gives "5-6, 4-7, 3-8, 2-9" in the combinations test.
		for (int i = 0; i < StringUtil.countFields(masks, '&'); i++) {
			text.append(i == 0 ? "" : ", ").append(
					KakuroGrid.bitsToString(Integer.parseInt(StringUtil.splitAt(masks, "&", i))));
		}
	}

	private void showText(final String text) {
		bubble = new SpeechBubble(text, 0);
	}

	/**
	 * The alert closes after 2000 ms through AlertTask. One Timer thread is created on first use
	 * and reused after that. While alertTask is set, handleKey does not scroll the bubble.
	 */
	private void showAlert(final String text) {
		bubble = new SpeechBubble(text, 1);
		if (alertTimer == null) {
			alertTimer = new Timer();
		}
		alertTask = new AlertTask(this);
		alertTimer.schedule(alertTask, 2000L);
	}

	private void closeBubble() {
		// Cancelling the pending task stops the timer from later closing a bubble opened after
		// this one.
		if (alertTask != null) {
			alertTask.cancel();
			alertTask = null;
		}
		bubble = null;
	}

	// AlertTask sets redrawPending when an alert's two seconds are over
	private void tick() {
		// Acts only when the pending flag is set. It then repaints so the alert disappears without
		// a key press.
		if (redrawPending) {
			redrawPending = false;
			alertTask = null;
			bubble = null;
			canvas.repaint();
		}
	}

	/**
	 * These static accessors let a class that holds a Game reach its clock Timer, canvas, pending
	 * flag and tick.
	 */
	public static Timer getTimer(final Game game) {
		return game.timer;
	}

	public static void setTimer(final Game game, final Timer timer) {
		game.timer = timer;
	}

	public static Canvas getCanvas(final Game game) {
		return game.canvas;
	}

	public static void setRedrawPending(final Game game, final boolean pending) {
		game.redrawPending = pending;
	}

	public static void tick(final Game game) {
		game.tick();
	}
}
