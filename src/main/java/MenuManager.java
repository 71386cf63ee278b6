/*
 * Owns the MenuBar and fills it with three menus built from GameState texts and current settings.
 * It draws the bar clipped to the area starting 5 pixels above menuBottom, and forwards keys,
 * selection and scroll state to it. Labels reflect game.showBorder and GameState.autoCheck only as
 * they were when buildMenus last ran.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuManager {

	private MenuBar menuBar;
	private Game game;

	public MenuManager(final Game game) {
		menuBar = null;
		this.game = game;
		// Always true here, since menuBar was just set to null.
		if (menuBar == null) {
			buildMenus();
		}
	}

	public final void paint(final Graphics gfx) {
		
		int saveX, saveY, saveWidth, saveHeight;
		
		// The caller's clip is saved so that it can be restored after the narrower menu clip.
		saveX = gfx.getClipX();
		saveY = gfx.getClipY();
		saveWidth = gfx.getClipWidth();
		saveHeight = gfx.getClipHeight();

		// Large width and height leave the clip bounded only by its top edge and the existing
		// clip.
		gfx.clipRect(0, GameState.menuBottom - 5, 1000, 1000);
		
		// The height passed in is the menu area less 10 pixels, which MenuBar.paint may shrink
		// further.
		menuBar.paint(gfx, GameState.menuBottom - 5, GameState.menuWidth,
				GameState.menuAreaHeight - 10);

		gfx.setClip(saveX, saveY, saveWidth, saveHeight);
	}

	public final int getScrollOffset() {
		return menuBar.scrollOffset;
	}

	public final void setScrollOffset(final int scrollOff) {
		menuBar.scrollOffset = scrollOff;
	}

	public final int getMenuIndex() {
		return menuBar.menuIndex;
	}

	public final void setMenuIndex(final int menuIndex) {
		menuBar.setMenuIndex(menuIndex);
	}

	public final int getSelectedId() {
		return menuBar.getSelectedId();
	}

	public final void selectItem(final int id) {
		menuBar.selectItem(id);
	}

	public final int indexOfKey(final char c) {
		return menuBar.indexOfKey(c);
	}
	

	/**
	 * Rebuilding creates a new MenuBar, so menu index, selections and scroll position start over.
	 */
	public final void buildMenus() {
		menuBar = new MenuBar();
		Vector items = new Vector();
		Vector menus = new Vector();

		items.addElement(new MenuItem(GameState.texts[1], false,
				0, '0'));
		items.addElement(new MenuItem(GameState.texts[13], false,
				1, '1'));
		// The third item's wording depends on game.showBorder; its id and key stay 2.
		if (game.showBorder) {
			items.addElement(new MenuItem(GameState.texts[11], false,
					2, '2'));
		} else {
			items.addElement(new MenuItem(GameState.texts[10], false,
					2, '2'));
		}
		items.addElement(new MenuItem(GameState.texts[3], false,
				3, '3'));
		// Ids match positions except for this item, whose id and key are both 8.
		items.addElement(new MenuItem(GameState.texts[4], false,
				8, '8'));
		menus.addElement(new Menu(GameState.texts[0], items, 0));

		items = new Vector();
		items.addElement(new MenuItem(GameState.texts[6], false,
				0, '0'));
		items.addElement(new MenuItem(GameState.texts[7], false,
				1, '1'));
		items.addElement(new MenuItem(GameState.texts[53], false,
				2, '2'));
		menus.addElement(new Menu(GameState.texts[5], items, 0));

		items = new Vector();

		// Builds a "label|value" string, which the layout-1 menu splits into a left label and a
		// right-aligned value.
		final StringBuffer autoCheckLabel = new StringBuffer(GameState.texts[16]);
		autoCheckLabel.append("|")
				.append(GameState.autoCheck == 0 ? GameState.texts[17]
						: GameState.texts[18]);
		// A space, so no digit key maps to this item.
		items.addElement(new MenuItem(autoCheckLabel.toString(), false,
				0, ' '));
		menus.addElement(new Menu(GameState.texts[15], items, 1));

		menuBar.setMenus(menus);
		// Forces paint to recompute the width from the new labels.
		menuBar.maxWidth = -1;
	}

	public final void handleKey(final int key, final int action) {
		menuBar.handleKey(key, action);
	}
}
