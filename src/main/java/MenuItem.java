/**
 * Plain data holder for one menu entry; fields are public and set once in the constructor.
 */
public final class MenuItem
{
	public String label;
	public boolean enabled;
	public int count;
	public char symbol;

	public MenuItem(String lbl, boolean en, int cnt, char sym)
	{
		label = lbl;
		enabled = en;
		count = cnt;
		symbol = sym;
	}
}
