/**
 * Parses one grid-cell token whose first character is its type. "0" leaves the sums at 0 with
 * value -1. "1,a,d" reads two comma-separated sums with value -1. "2" reads single digits at
 * positions 1 and 2 into across and down, and the rest as value, so "2013" gives 0, 1 and 3. Any
 * other type leaves every field 0, and KakuroGrid.linkCellRuns fills the run fields later.
 */
public final class KakuroCell
{
	public int type;
	public int across;
	public int down;
	public int value;
	public int sumTotal;
	public int runLength;
	public int runStart;
	public int runEnd;
	public int clueCol;
	public int downClueSum;
	public int downRunLength;
	public int downRunStart;
	public int downRunEnd;
	public int clueRow;

	public KakuroCell(String token)
	{
		type = 0;
		across = 0;
		down = 0;
		value = 0;
		sumTotal = 0;
		runLength = 0;
		runStart = 0;
		runEnd = 0;
		clueCol = 0;
		downClueSum = 0;
		downRunLength = 0;
		downRunStart = 0;
		downRunEnd = 0;
		clueRow = 0;
		type = Integer.parseInt(token.substring(0, 1));
		if (type == 0)
		{
			across = 0;
			down = 0;
			value = -1;
			return;
		}
		else
		{
			if (type == 1)
			{
				across = Integer.parseInt(StringUtil.splitAt(token, ",", 1));
				down = Integer.parseInt(StringUtil.splitAt(token, ",", 2));
				value = -1;
			}
			else
			{
				if (type != 2)
				{
					return;
				}

				across = Integer.parseInt(token.substring(1, 2));
				down = Integer.parseInt(token.substring(2, 3));
				value = Integer.parseInt(token.substring(3));
			}
			return;
		}
	}
}
