/**
 * Splits delimited strings: splitAt returns the 0-based piece between delimiters, running to the
 * end for the last one, so splitAt("a&b&c", "&", 1) is "b". countFields returns the delimiter
 * count plus one.
 */
public final class StringUtil
{
	public static String splitAt(String text, String delimiter, int piece)
	{
		int pos = 0;

		int nextDelim = -1;
		for (int i = piece + 1; i > 0; i--)
		{
			pos = nextDelim + 1;
			nextDelim = text.indexOf(delimiter, pos);
		}

		if (nextDelim < 0)
		{
			return text.substring(pos);
		}
		else
		{
			return text.substring(pos, nextDelim);
		}
	}

	public static int countFields(String text, char delimiter)
	{
		int ret = 0;

		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == delimiter)
			{
				ret++;
			}
		}
		// n delimiters separate n + 1 fields, so an empty string counts as one field.
		return ret + 1;
	}
}
