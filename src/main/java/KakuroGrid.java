/**
 * Holds a Kakuro puzzle as a rows-by-columns array of cells, parsed from an "&"-separated string
 * and written back in the same format by toSaveString. After parsing, each entry cell (type 2) is
 * linked to its across and down runs and to the clue cells heading them, and every solving helper
 * relies on those links. getPossibilityMask intersects the digit sets each run's clue, length and
 * placed digits allow, found in GameState.sumTable, and findHint builds on it. checkPlacement and
 * findWrongSum test entries against the clues. Digit masks are built from GameState.bitMasks, with
 * 511 as the no-constraint mask for runs of one cell.
 */
public final class KakuroGrid
{
	private int puzzleId;
	public int level;
	public int rows;
	public int columns;
	/**
	 * Saved in the header, set to 0 by clearValues and raised by addMoves.
	 */
	public int moves;
	/**
	 * Only read from and written back to the save string here.
	 */
	private int hintsUsed;
	private String author;
	private String name;
	private KakuroCell[][] cells;

	/**
	 * Fields 0-6 form the header: name, id, author, level, moves, hints and "rows,columns". Cell
	 * tokens follow from field 7 in row-major order.
	 */
	public KakuroGrid(String serialized)
	{
		name = StringUtil.splitAt(serialized, "&", 0);
		// The id is read as the three characters at positions 4-6, which toSaveString writes
		// zero-padded after a three-character name, e.g. "abc&007&...".
		puzzleId = Integer.parseInt(serialized.substring(4, 7));
		author = StringUtil.splitAt(serialized, "&", 2);
		level = Integer.parseInt(StringUtil.splitAt(serialized, "&", 3));
		moves = Integer.parseInt(StringUtil.splitAt(serialized, "&", 4));
		hintsUsed = Integer.parseInt(StringUtil.splitAt(serialized, "&", 5));
		String dims = StringUtil.splitAt(serialized, "&", 6);
		rows = Integer.parseInt(StringUtil.splitAt(dims, ",", 0));
		columns = Integer.parseInt(StringUtil.splitAt(dims, ",", 1));
		int count = StringUtil.countFields(serialized, '&');
		cells = new KakuroCell[rows][columns];
		// Starts at the last header field; the pre-increment in the loop condition moves it to 7
		// before the first cell is read and stops reading once all count fields are used.
		int tokenIndex = 6;

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns && ++tokenIndex < count; c++)
			{
				String token = StringUtil.splitAt(serialized, "&", tokenIndex);
				cells[r][c] = new KakuroCell(token);
			}
		}

		// Linking is a second pass because linkCellRuns inspects neighbours on both sides in both
		// directions, so every cell must already be parsed.
		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns; c++)
			{
				if (cells[r][c].type == 2)
				{
					linkCellRuns(r, c);
				}
			}
		}
	}

	/**
	 * Counts type-2 cells whose value is 0, that is, entries not yet filled.
	 */
	public final int countEmptyCells()
	{
		int ret = 0;

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns; c++)
			{
				if (cells[r][c].type == 2 && cells[r][c].value == 0)
				{
					ret++;
				}
			}
		}
		return ret;
	}

	public final String toSaveString()
	{
		// Pads to three digits so the fixed substring(4, 7) read in the constructor finds it
		// again; 7 becomes "007".
		String id = Integer.toString(puzzleId);
		if (id.length() == 1)
		{
			id = "00" + id;
		}
		else if (id.length() == 2)
		{
			id = "0" + id;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append("&");
		sb.append(id);
		sb.append("&");
		sb.append(author);
		sb.append("&");
		sb.append(Integer.toString(level));
		sb.append("&");
		sb.append(Integer.toString(moves));
		sb.append("&");
		sb.append(Integer.toString(hintsUsed));
		sb.append("&");
		sb.append(Integer.toString(rows));
		sb.append(",");
		sb.append(Integer.toString(columns));

		// Each cell gets one token in row-major order, matching the constructor. A type-2 cell
		// writes across, down and value back to back, so across and down must each be one digit
		// for the constructor's fixed positions; across 0, down 1, value 3 gives "&2013".
		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns; c++)
			{
				if (cells[r][c].type == 0)
				{
					sb.append("&0");
				}
				else if (cells[r][c].type == 1)
				{
					sb.append("&1,");
					sb.append(Integer.toString(cells[r][c].across));
					sb.append(",");
					sb.append(Integer.toString(cells[r][c].down));
				}
				else if (cells[r][c].type == 2)
				{
					sb.append("&2");
					sb.append(Integer.toString(cells[r][c].across));
					sb.append(Integer.toString(cells[r][c].down));
					sb.append(Integer.toString(cells[r][c].value));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Joins with "&" the digit mask of each sumTable combination that matches the across clue at
	 * (row, col) and the length of the entry run to its right. It returns "" for a non-clue cell
	 * or a zero across sum. With flag set, a combination is kept only if its mask holds every
	 * digit already placed in the run, tested as (filled | mask) == mask.
	 */
	public final String getRowCandidates(int row, int col, boolean flag)
	{
		if (cells[row][col].type != 1)
		{
			return "";
		}
		else if (cells[row][col].across == 0)
		{
			return "";
		}
		int filledMask = 0;
		int clue = cells[row][col].across;
		int length = 0;

		// The run is every consecutive type-2 cell right of the clue; one pass gathers its length
		// and the bitMasks entries of its values.
		for (int c = col + 1; c < columns && cells[row][c].type == 2; c++)
		{
			filledMask += GameState.bitMasks[cells[row][c].value];
			length++;
		}
		String ret = "";

		// sum table entries are encoded as sum * 10000 + run length * 1000 + digit mask
		for (int idx = 0; idx < GameState.sumTable.length; idx++)
		{
			if (GameState.sumTable[idx] / 10000 == clue)
			{
				if (GameState.sumTable[idx] / 10000 > clue)
				{
					return ret;
				}

				// An entry 162320 decodes as sum 16, length 2 and mask 320, so it qualifies for
				// clue 16 with a two-cell run.
				if (GameState.sumTable[idx] % 10000 / 1000 == length
						&& (!flag || (filledMask | GameState.sumTable[idx] % 1000) == GameState.sumTable[idx] % 1000))
				{
					if (ret.length() > 0)
					{
						ret = ret + "&";
					}

					ret = ret + Integer.toString(GameState.sumTable[idx] % 1000);
				}
			}
		}
		return ret;
	}

	/**
	 * Mirrors getRowCandidates, reading the down clue and walking the run of entry cells below it.
	 */
	public final String getColumnCandidates(int row, int col, boolean flag)
	{
		if (cells[row][col].type != 1)
		{
			return "";
		}
		else if (cells[row][col].down == 0)
		{
			return "";
		}
		int filledMask = 0;
		int clue = cells[row][col].down;
		int length = 0;

		for (int r = row + 1; r < rows && cells[r][col].type == 2; r++)
		{
			filledMask += GameState.bitMasks[cells[r][col].value];
			length++;
		}
		String ret = "";

		for (int idx = 0; idx < GameState.sumTable.length; idx++)
		{
			if (GameState.sumTable[idx] / 10000 == clue)
			{
				if (GameState.sumTable[idx] / 10000 > clue)
				{
					return ret;
				}

				if (GameState.sumTable[idx] % 10000 / 1000 == length
						&& (!flag || (filledMask | GameState.sumTable[idx] % 1000) == GameState.sumTable[idx] % 1000))
				{
					if (ret.length() > 0)
					{
						ret = ret + "&";
					}

					ret = ret + Integer.toString(GameState.sumTable[idx] % 1000);
				}
			}
		}
		return ret;
	}

	/**
	 * Lists the digits 1-9 whose bitMasks bit is set in mask, in ascending order joined by "-",
	 * such as "1-3-9"; an empty mask gives "".
	 */
	public static String bitsToString(int mask)
	{
		String ret = "";

		for (int bit = 1; bit < 10; bit++)
		{
			if ((mask & GameState.bitMasks[bit]) != 0)
			{
				if (ret.length() > 0)
				{
					ret = ret + "-";
				}

				ret = ret + Integer.toString(bit);
			}
		}
		return ret;
	}

	/**
	 * For an empty entry cell, takes in each direction the union of masks of every sumTable
	 * combination with that run's clue and length that contains all digits already placed there,
	 * then ANDs the two directions. Filled or non-entry cells give 0.
	 */
	public final int getPossibilityMask(int row, int col)
	{
		if (cells[row][col].type == 2 && cells[row][col].value == 0)
		{
			int verticalResult = 0;
			int verticalFilled = 0;
			int verticalClue = cells[cells[row][col].clueRow][col].down;
			int verticalLength;
			// A run of one cell has no combination to look up, so that direction allows everything
			// through 511.
			if ((verticalLength = cells[row][col].downRunLength) != 1)
			{
				// Walks the down run bounds recorded by linkCellRuns and adds the mask of each
				// cell's value.
				for (int r = cells[row][col].downRunStart; r <= cells[row][col].downRunEnd && cells[r][col].type == 2; r++)
				{
					verticalFilled += GameState.bitMasks[cells[r][col].value];
				}

				for (int idx = 0; idx < GameState.sumTable.length; idx++)
				{
					if (GameState.sumTable[idx] / 10000 == verticalClue)
					{
						if (GameState.sumTable[idx] / 10000 > verticalClue)
						{
							break;
						}
						if (GameState.sumTable[idx] % 10000 / 1000 == verticalLength
								&& (verticalFilled | GameState.sumTable[idx] % 1000) == GameState.sumTable[idx] % 1000)
						{
							verticalResult |= GameState.sumTable[idx] % 1000;
						}
					}
				}
				// Every kept combination contains the filled digits, so when any was kept the XOR
				// clears exactly those digits and leaves the ones still open.
				verticalResult ^= verticalFilled;
			}
			else
			{
				verticalResult = 511;
			}

			int horizontalResult = 0;
			int horizontalFilled = 0;
			// The across side repeats the down logic, using clueCol, runStart, runEnd and
			// runLength.
			int horizontalClue = cells[row][cells[row][col].clueCol].across;
			int horizontalLength;
			if ((horizontalLength = cells[row][col].runLength) != 1)
			{
				for (int c = cells[row][col].runStart; c <= cells[row][col].runEnd && cells[row][c].type == 2; c++)
				{
					horizontalFilled += GameState.bitMasks[cells[row][c].value];
				}

				for (int idx = 0; idx < GameState.sumTable.length; idx++)
				{
					if (GameState.sumTable[idx] / 10000 == horizontalClue)
					{
						if (GameState.sumTable[idx] / 10000 > horizontalClue)
						{
							break;
						}
						if (GameState.sumTable[idx] % 10000 / 1000 == horizontalLength
								&& (horizontalFilled | GameState.sumTable[idx] % 1000) == GameState.sumTable[idx] % 1000)
						{
							horizontalResult |= GameState.sumTable[idx] % 1000;
						}
					}
				}

				horizontalResult ^= horizontalFilled;
			}
			else
			{
				horizontalResult = 511;
			}

			return horizontalResult & verticalResult;
		}
		return 0;
	}

	/**
	 * Counts how many of digits 1-9 have their bitMasks bit set in mask.
	 */
	private static int countBits(int mask)
	{
		int count = 0;

		for (int bit = 1; bit <= 9; bit++)
		{
			if ((mask & GameState.bitMasks[bit]) != 0)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the smallest digit whose bit is set, or 0 for an empty mask; callers use it once a
	 * single bit remains.
	 */
	private static int lowestBit(int mask)
	{
		int bit = 1;

		for (; bit <= 9; bit++)
		{
			if ((mask & GameState.bitMasks[bit]) != 0)
			{
				return bit;
			}
		}
		return 0;
	}

	/**
	 * Returns an "&"-separated hint whose first three fields are row, column and digit. In stage
	 * one, if any empty cell has a single possible digit, it returns the last such cell in
	 * row-major order with marker 1, the count of such cells and text from GameState.texts[40].
	 * Stage two narrows cells in runs with two empties and returns the first cell that drops from
	 * two candidates to one, with marker 2. A cell with no candidate at all returns an error
	 * string at once.
	 */
	public final String findHint()
	{
		int[][] possibilityMasks = new int[rows][columns];
		int[][] possibilityCounts = new int[rows][columns];
		int emptyCount = 0;
		int singleCount = 0;
		int oneRow = 0;
		int oneCol = 0;
		int oneValue = 0;
		int confirmCount = 0;

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns; c++)
			{
				if (cells[r][c].type == 2 && cells[r][c].value == 0)
				{
					emptyCount++;
					possibilityMasks[r][c] = getPossibilityMask(r, c);
					possibilityCounts[r][c] = countBits(possibilityMasks[r][c]);
					if (possibilityCounts[r][c] == 0)
					{
						System.out.println("**** Cell with no possibility: " + r + " " + c);
						return "0&0&0&Error in grid";
					}

					if (possibilityCounts[r][c] == 1)
					{
						singleCount++;
						oneRow = r;
						oneCol = c;
						oneValue = lowestBit(possibilityMasks[r][c]);
					}
				}
			}
		}
		System.out.println(singleCount + " cells with one possibility");
		if (emptyCount == 0)
		{
			return "0&0&0&no cell left";
		}
		else if (singleCount > 0)
		{
			return Integer.toString(oneRow) + "&" + Integer.toString(oneCol) + "&" + Integer.toString(oneValue) + "&"
					+ Integer.toString(1) + "&" + Integer.toString(singleCount) + "&" + Integer.toString(oneValue)
					+ GameState.texts[40] + Integer.toString(oneRow) + "," + Integer.toString(oneCol);
		}
		else
		{
			// possibilityMasks is shared across the scan, so a cell tests against partner masks
			// that earlier iterations may already have narrowed.
			String ret = "";

			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < columns; c++)
				{
					if (cells[r][c].type == 2 && cells[r][c].value == 0)
					{
						int emptyInRun = 0;
						int sumInRun = 0;
						int otherEmpty = 0;

						// Counts the empties in this cell's across run, sums its placed digits and
						// remembers another empty column; when exactly two are empty, that column
						// is the partner.
						for (int cc = cells[r][c].runStart; cc <= cells[r][c].runEnd; cc++)
						{
							if (cells[r][cc].value == 0)
							{
								emptyInRun++;
								if (cc != c)
								{
									otherEmpty = cc;
								}
							}
							else
							{
								sumInRun += cells[r][cc].value;
							}
						}

						if (emptyInRun == 2)
						{
							// The two empties must add up to target; for example, clue 17 with 8
							// placed leaves 9, so candidate 3 needs a 6 in the partner.
							int target = cells[r][c].sumTotal - sumInRun;
							int prevPossible = possibilityCounts[r][c];

							for (int v = 1; v <= 9; v++)
							{
								if ((possibilityMasks[r][c] & GameState.bitMasks[v]) != 0)
								{
									int otherVal;
									// A candidate is dropped when its partner value falls outside
									// 1-9 or is not among the partner's candidates; its bit is
									// known to be set, so the XOR clears it.
									if ((otherVal = target - v) > 0 && otherVal <= 9)
									{
										if ((possibilityMasks[r][otherEmpty] & GameState.bitMasks[otherVal]) == 0)
										{
											System.out.println(
													"Removing possibility " + v + " from cell " + r + " " + c + " (2 in line)");
											possibilityMasks[r][c] = possibilityMasks[r][c] ^ GameState.bitMasks[v];
										}
									}
									else
									{
										System.out.println("Removing possibility " + v + " from cell " + r + " " + c + " (2 in line)");
										possibilityMasks[r][c] = possibilityMasks[r][c] ^ GameState.bitMasks[v];
									}
								}
							}

							possibilityCounts[r][c] = countBits(possibilityMasks[r][c]);
							if (possibilityCounts[r][c] == 1)
							{
								System.out.println("only one possibility remaining in cell " + r + " " + c);
								int singleVal = lowestBit(possibilityMasks[r][c]);
								// Only a drop from exactly two candidates to one counts as a step,
								// and ret keeps just the first such cell.
								if (prevPossible == 2)
								{
									confirmCount++;
									if (ret.length() == 0)
									{
										ret = Integer.toString(r) + "&" + Integer.toString(c) + "&" + Integer.toString(singleVal) + "&" + Integer.toString(2);
									}
								}
							}
						}

						// The down pass starts from the mask the across pass may have narrowed,
						// and its prevPossible is the count after that pass.
						emptyInRun = 0;
						sumInRun = 0;
						otherEmpty = 0;

						for (int rr = cells[r][c].downRunStart; rr <= cells[r][c].downRunEnd; rr++)
						{
							if (cells[rr][c].value == 0)
							{
								emptyInRun++;
								if (rr != r)
								{
									otherEmpty = rr;
								}
							}
							else
							{
								sumInRun += cells[rr][c].value;
							}
						}

						if (emptyInRun == 2)
						{
							int target = cells[r][c].downClueSum - sumInRun;
							int prevPossible = possibilityCounts[r][c];

							for (int v = 1; v <= 9; v++)
							{
								if ((possibilityMasks[r][c] & GameState.bitMasks[v]) != 0)
								{
									int otherVal;
									if ((otherVal = target - v) > 0 && otherVal <= 9)
									{
										if ((possibilityMasks[otherEmpty][c] & GameState.bitMasks[otherVal]) == 0)
										{
											System.out.println(
													"Removing possibility " + v + " from cell " + r + " " + c + " (2 in column)");
											possibilityMasks[r][c] = possibilityMasks[r][c] ^ GameState.bitMasks[v];
										}
									}
									else
									{
										System.out.println("Removing possibility " + v + " from cell " + r + " " + c + " (2 in column)");
										possibilityMasks[r][c] = possibilityMasks[r][c] ^ GameState.bitMasks[v];
									}
								}
							}

							possibilityCounts[r][c] = countBits(possibilityMasks[r][c]);
							if (possibilityCounts[r][c] == 1)
							{
								System.out.println("only one possibility remaining in cell " + r + " " + c);
								int singleVal = lowestBit(possibilityMasks[r][c]);
								if (prevPossible == 2)
								{
									confirmCount++;
									if (ret.length() == 0)
									{
										ret = Integer.toString(r) + "&" + Integer.toString(c) + "&" + Integer.toString(singleVal) + "&" + Integer.toString(2);
									}
								}
							}
						}
					}
				}
			}
			System.out.println("number of cells with one possible after one removed = " + confirmCount);
			if (ret.length() > 0)
			{
				return ret;
			}
			else
			{
				return "0&0&0&No step found";
			}
		}
	}

	/**
	 * Records, for the entry cell at (row, col), the bounds and length of its across and down runs
	 * of consecutive type-2 cells, plus the sum and position of the clue cell just before each
	 * run. Example: a row of clue (across 16), entry, entry, other gives the first entry runStart
	 * 1, runEnd 2, runLength 2, sumTotal 16 and clueCol 0.
	 */
	private void linkCellRuns(int row, int col)
	{
		cells[row][col].runStart = col;
		cells[row][col].runEnd = col;

		int c;
		for (c = col + 1; c < columns && cells[row][c].type == 2; c++)
		{
			cells[row][col].runEnd = c;
		}

		// The leftward scan stops at the first non-entry cell; only a type-1 cell there supplies a
		// sum, otherwise sumTotal and clueCol stay 0.
		for (c = col - 1; c >= 0; c--)
		{
			if (cells[row][c].type == 2)
			{
				cells[row][col].runStart = c;
			}
			else
			{
				if (cells[row][c].type == 1)
				{
					cells[row][col].sumTotal = cells[row][c].across;
					cells[row][col].clueCol = c;
				}
				break;
			}
		}

		cells[row][col].runLength = cells[row][col].runEnd - cells[row][col].runStart + 1;
		cells[row][col].downRunStart = row;
		cells[row][col].downRunEnd = row;

		int r;
		for (r = row + 1; r < rows && cells[r][col].type == 2; r++)
		{
			cells[row][col].downRunEnd = r;
		}

		for (r = row - 1; r >= 0; r--)
		{
			if (cells[r][col].type == 2)
			{
				cells[row][col].downRunStart = r;
			}
			else
			{
				if (cells[r][col].type == 1)
				{
					cells[row][col].downClueSum = cells[r][col].down;
					cells[row][col].clueRow = r;
				}
				break;
			}
		}

		cells[row][col].downRunLength = cells[row][col].downRunEnd - cells[row][col].downRunStart + 1;
	}

	/**
	 * Returns 1 if another cell in the across run already holds value, 2 if one in the down run
	 * does, otherwise 0; the across run is checked first.
	 */
	private int findConflictDirection(int value, int row, int col)
	{
		for (int c = cells[row][col].runStart; c <= cells[row][col].runEnd; c++)
		{
			if (c != col && cells[row][c].value == value)
			{
				return 1;
			}
		}

		for (int r = cells[row][col].downRunStart; r <= cells[row][col].downRunEnd; r++)
		{
			if (r != row && cells[r][col].value == value)
			{
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Sums every value in the across run, the cell at (row, col) included, which adds 0 while
	 * empty.
	 */
	private int rowSum(int row, int col)
	{
		int sum = 0;

		for (int c = cells[row][col].runStart; c <= cells[row][col].runEnd; c++)
		{
			sum += cells[row][c].value;
		}
		return sum;
	}

	/**
	 * Down-run counterpart of rowSum, including the cell itself.
	 */
	private int columnSum(int row, int col)
	{
		int sum = 0;

		for (int r = cells[row][col].downRunStart; r <= cells[row][col].downRunEnd; r++)
		{
			sum += cells[r][col].value;
		}
		return sum;
	}

	/**
	 * Counts value-0 cells in the across run, the cell itself included.
	 */
	private int countEmptyInRow(int row, int col)
	{
		int count = 0;

		for (int c = cells[row][col].runStart; c <= cells[row][col].runEnd; c++)
		{
			if (cells[row][c].value == 0)
			{
				count++;
			}
		}
		return count;
	}

	private int countEmptyInColumn(int row, int col)
	{
		int count = 0;

		for (int r = cells[row][col].downRunStart; r <= cells[row][col].downRunEnd; r++)
		{
			if (cells[r][col].value == 0)
			{
				count++;
			}
		}
		return count;
	}

	// returns "L<row>" or "C<column>" for the first run whose sum does not match its clue, or "" if all match
	public final String findWrongSum()
	{
		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns; c++)
			{
				// Clue cells are visited in row-major order, and each checks its across sum before
				// its down sum.
				if (cells[r][c].type == 1)
				{
					int sum;
					int cc;
					if (cells[r][c].across != 0)
					{
						sum = 0;
						cc = c + 1;

						// Adds the cells right of the clue until the row ends or a non-entry cell
						// is reached; empty cells add 0, so an unfinished run mismatches unless
						// its filled part already equals the clue.
						do
						{
							sum += cells[r][cc].value;
							cc++;
						}
						while (cc != columns && cells[r][cc].type == 2);

						if (sum != cells[r][c].across)
						{
							return "L" + r;
						}
					}

					if (cells[r][c].down != 0)
					{
						sum = 0;
						cc = r + 1;

						do
						{
							sum += cells[cc][c].value;
							cc++;
						}
						while (cc != rows && cells[cc][c].type == 2);

						if (sum != cells[r][c].down)
						{
							return "C" + c;
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Tests placing value at (row, col), with the run sums counting the cell's current value,
	 * which is 0 when empty. Codes: 1 or 2 for a duplicate across or down; 3 or 4 when the cell is
	 * its run's last empty and the total would miss the clue; 5 or 6 when the total would exceed
	 * it; 0 otherwise. Example: across clue 10 with the partner at 3 gives 3 for value 6 (sum 9)
	 * and 0 for value 7.
	 */
	public final int checkPlacement(int value, int row, int col)
	{
		int conflict = findConflictDirection(value, row, col);
		if (conflict == 1)
		{
			return 1;
		}
		else if (conflict == 2)
		{
			return 2;
		}
		else
		{
			int rowS = rowSum(row, col);
			int colS = columnSum(row, col);
			// Runs of one cell skip the sum checks, as getPossibilityMask treats them as
			// unconstrained.
			if (cells[row][col].runLength != 1)
			{
				if (countEmptyInRow(row, col) == 1 && (rowS + value) != cells[row][col].sumTotal)
				{
					return 3;
				}

				if (rowS + value > cells[row][col].sumTotal)
				{
					return 5;
				}
			}

			if (cells[row][col].downRunLength != 1)
			{
				if (countEmptyInColumn(row, col) == 1 && (colS + value) != cells[row][col].downClueSum)
				{
					return 4;
				}

				if (colS + value > cells[row][col].downClueSum)
				{
					return 6;
				}
			}
			return 0;
		}
	}

	/**
	 * Positions past the last row or column return 0.
	 */
	public final int getCellType(int row, int col)
	{
		if (row < rows && col < columns)
		{
			return cells[row][col].type;
		}
		return 0;
	}

	/**
	 * Returns the across sum of a clue cell, or 0 for any other cell or a position past the grid.
	 */
	public final int getRightSum(int row, int col)
	{
		if (row < rows && col < columns)
		{
			if (cells[row][col].type != 1)
			{
				return 0;
			}
			return cells[row][col].across;
		}
		return 0;
	}

	public final int getDownSum(int row, int col)
	{
		if (row < rows && col < columns)
		{
			if (cells[row][col].type != 1)
			{
				return 0;
			}
			return cells[row][col].down;
		}
		return 0;
	}

	public final int getValue(int row, int col)
	{
		if (row < rows && col < columns)
		{
			if (cells[row][col].type != 2)
			{
				return 0;
			}
			return cells[row][col].value;
		}
		return 0;
	}

	/**
	 * Returns the down field of an entry cell, read from its token's third character; clearValues
	 * uses it to choose cells.
	 */
	public final int getDownRunIndex(int row, int col)
	{
		if (row < rows && col < columns)
		{
			if (cells[row][col].type != 2)
			{
				return 0;
			}
			return cells[row][col].down;
		}
		return 0;
	}

	public final int getRightRunIndex(int row, int col)
	{
		if (row < rows && col < columns)
		{
			if (cells[row][col].type != 2)
			{
				return 0;
			}
			return cells[row][col].across;
		}
		return 0;
	}

	/**
	 * Writes only entry cells; other types and positions past the grid are left unchanged.
	 */
	public final void setValue(int row, int col, int value)
	{
		if (row < rows && col < columns)
		{
			if (cells[row][col].type != 2)
			{
				return;
			}
			cells[row][col].value = value;
		}
	}

	/**
	 * Sets to 0 each entry cell whose down field is 0, since getDownRunIndex also gives 0 for
	 * other types but setValue ignores them; it also resets the move count.
	 */
	public final void clearValues()
	{
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; col < columns; col++)
			{
				if (getDownRunIndex(row, col) == 0)
				{
					setValue(row, col, 0);
				}
			}
		}
		moves = 0;
	}

	public final void addMoves(int amount)
	{
		moves += amount;
	}
}
