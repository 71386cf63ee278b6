/**
 * Holds one menu entry's label, disabled flag, id and symbol character.
 */
public final class MenuItem
{
	public String label;
	public boolean disabled;
	public int id;
	public char symbol;

	public MenuItem(String label, boolean disabled, int id, char symbol)
	{
		this.label = label;
		this.disabled = disabled;
		this.id = id;
		this.symbol = symbol;
	}
}
