import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuManager {

	private MenuBar menu;
	private Game game;

	public MenuManager(final Game game) {
		menu = null;
		this.game = game;
		// Always true here, since menu was just set to null.
		if (menu == null) {
			buildMenus();
		}
	}

	public final void paint(final Graphics gfx) {
		
		int saveX, saveY, saveWidth, saveHeight;
		
		saveX = gfx.getClipX();
		saveY = gfx.getClipY();
		saveWidth = gfx.getClipWidth();
		saveHeight = gfx.getClipHeight();

		// Clip starts 5 px above menuBottom, matching the popup's y, so drawing above it is cut
		// off.
		gfx.clipRect(0, GameState.menuBottom - 5, 1000, 1000);
		
		menu.paint(gfx, GameState.menuBottom - 5, GameState.menuWidth,
				GameState.menuAreaHeight - 10);

		gfx.setClip(saveX, saveY, saveWidth, saveHeight);
	}

	public final int getScrollOffset() {
		return menu.scrollOffset;
	}

	public final void setScrollOffset(final int scrollOff) {
		menu.scrollOffset = scrollOff;
	}

	public final int getMenuIndex() {
		return menu.menuIndex;
	}

	public final void setMenuIndex(final int menuIndex) {
		menu.setMenuIndex(menuIndex);
	}

	public final int getSelectedId() {
		return menu.getSelectedId();
	}

	public final void selectItem(final int id) {
		menu.selectItem(id);
	}

	public final int indexOfKey(final char c) {
		return menu.indexOfKey(c);
	}
	

	public final void buildMenus() {
		menu = new MenuBar();
		Vector vector1 = new Vector();
		Vector vector = new Vector();

		vector1.addElement(new MenuItem(GameState.texts[1], false,
				0, '0'));
		vector1.addElement(new MenuItem(GameState.texts[13], false,
				1, '1'));
		// The third item's label reflects the current border setting, so menus must be rebuilt
		// after it changes.
		if (game.showBorder) {
			vector1.addElement(new MenuItem(GameState.texts[11], false,
					2, '2'));
		} else {
			vector1.addElement(new MenuItem(GameState.texts[10], false,
					2, '2'));
		}
		vector1.addElement(new MenuItem(GameState.texts[3], false,
				3, '3'));
		vector1.addElement(new MenuItem(GameState.texts[4], false,
				8, '8'));
		vector.addElement(new Menu(GameState.texts[0], vector1, 0));

		vector1 = new Vector();
		vector1.addElement(new MenuItem(GameState.texts[6], false,
				0, '0'));
		vector1.addElement(new MenuItem(GameState.texts[7], false,
				1, '1'));
		vector1.addElement(new MenuItem(GameState.texts[53], false,
				2, '2'));
		vector.addElement(new Menu(GameState.texts[5], vector1, 0));

		vector1 = new Vector();

		// Layout 1 draws "label|value" on two lines; the value text depends on autoCheck at build
		// time.
		final StringBuffer stringbuffer = new StringBuffer(GameState.texts[16]);
		stringbuffer.append("|")
				.append(GameState.autoCheck == 0 ? GameState.texts[17]
						: GameState.texts[18]);
		// A space, so no digit key maps to this item.
		vector1.addElement(new MenuItem(stringbuffer.toString(), false,
				0, ' '));
		vector.addElement(new Menu(GameState.texts[15], vector1, 1));

		menu.setMenus(vector);
		// Forces the popup width to be remeasured on the next paint, since labels may have
		// changed.
		menu.maxWidth = -1;
	}

	public final void handleKey(final int key, final int action) {
		menu.handleKey(key, action);
	}
}
