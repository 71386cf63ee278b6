/*
 * Holds one menu's title, item list and layout code. It tracks the selected item and the first
 * visible row, so that stepping up or down skips disabled items and scrolls the window.
 */
import java.util.Vector;

public final class Menu {

	public String	title;
	public Vector	items;
	public  int		layout;
	private int		limit;
	public  int		selected;
	private int		firstVisible;

	public Menu(final String title, final Vector items, final int layout) {
		this.title = title;
		this.items = items;
		this.layout = layout;
		limit = -1;
		selected = 0;
		firstVisible = 0;
	}

	public final void setSelected(final int i) {
		// An out-of-range index leaves the selection unchanged.
		if (i >= 0 && i < items.size()) {
			selected = i;
		}
	}

	/**
	 * Skips disabled items, stopping at either end even if that item is disabled.
	 */
	public final void moveSelection(final int direction) {
		if (direction == -1) {
			if (selected == 0) {
				return;
			}
			do {
				selected--;
			} while (((MenuItem) items.elementAt(selected)).disabled
					&& selected > 0);

			// The window scrolls up only when the new selection lands above the first visible row;
			// it then starts at that item.
			if (selected >= firstVisible) {
				return;
			}

			firstVisible = selected;
		} else {
			if (direction != 1) {
				return;
			}

			// Already at the last item, so moving down does nothing.
			if (selected == items.size() - 1) {
				return;
			}

			do {
				selected++;
			} while (((MenuItem) items.elementAt(selected)).disabled
					&& selected < items.size() - 1);

			if (selected < firstVisible + limit) {
				return;
			}

			firstVisible++;
		}
	}
}
