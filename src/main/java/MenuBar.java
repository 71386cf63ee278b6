/*
 * Draws a popup of switchable menus and applies key input to it. setMenus installs a Vector of
 * Menu objects, menuIndex picks the menu shown, and that Menu's own selected index picks the
 * highlighted item. paint clamps the box to the screen and works out how many rows fit. It then
 * shifts scrollOffset until the selection is visible and draws the background, title, scrollbar,
 * rows, switch arrows and icon. handleKey changes menuIndex or moves the selection and nudges
 * scrollOffset. The widest-label width is cached in maxWidth, and paint recomputes it whenever it
 * is -1.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuBar {

    /**
     * Copy of the current menu's selected index, refreshed by paint and getSelectedId; -1 until
     * setMenus sets it to 0.
     */
    private int itemIndex;
    private Font titleFont;
    private Font itemFont;
    private Font selectedFont;
    private Vector menus;
    public int menuIndex;
    private int menuCount;
    private int headerHeight;
    private int lineHeight;
    /**
     * Number of item slots that fit, set by computeRows during paint. It stays 0 before the first
     * paint, which moveSelection relies on for scrolling.
     */
    private int visibleRows;
    private boolean showBorder;
    /**
     * Index of the first item drawn; public so MenuManager can read and overwrite it.
     */
    public int scrollOffset;
    private Image arrowImage;
    private Image iconImage;
    /**
     * Box width cap in pixels; -1 means paint must recompute it from the labels.
     */
    public int maxWidth;

    public MenuBar() {
        arrowImage = null;
        iconImage = null;
        itemIndex = -1;
        menuIndex = 0;
        menuCount = 0;
        visibleRows = 0;
        scrollOffset = 0;
        maxWidth = -1;
        showBorder = true;
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        selectedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        // Row and header heights are the font heights plus 2 pixels of padding.
        lineHeight = itemFont.getHeight() + 2;
        headerHeight = titleFont.getHeight() + 2;
        menus = new Vector();
        // If an image fails to load, the exception is swallowed and that image, plus any not yet
        // loaded, stays null.
        try {
            arrowImage = Image.createImage("/menuArrows.png");
            iconImage = Image.createImage("/icons.png");
        } catch (final Exception _ex) {
        }
    }

    public final void setMenuIndex(final int i) {
        if (i >= 0 && i < menus.size()) {
            menuIndex = i;
        }
    }

    /**
     * Scans the current menu in order and returns the id (not the position) of the first item
     * whose symbol equals c, or -1 when none matches; with MenuManager's first menu, '8' gives id
     * 8.
     */
    public final int indexOfKey(final char c) {
        int id = -1;
        final Menu menu = (Menu) menus.elementAt(menuIndex);
        for (final Enumeration enumeration = menu.items.elements(); enumeration.hasMoreElements();) {
            final MenuItem menuitem = (MenuItem) enumeration.nextElement();
            if (c == menuitem.symbol) {
                id = menuitem.id;
                break;
            }
        }

        return id;
    }

    /**
     * Reads the current menu's selection, caches it in itemIndex, and returns that item's id.
     */
    public final int getSelectedId() {
        final Menu menu = (Menu) menus.elementAt(menuIndex);
        final Vector items = menu.items;
        itemIndex = menu.selected;

        return ((MenuItem) items.elementAt(itemIndex)).id;
    }

    /**
     * Linear search for the first item with this id in the current menu; an unknown id leaves the
     * selection as it was.
     */
    public final void selectItem(final int id) {
        final Menu menu = (Menu) menus.elementAt(menuIndex);
        final Vector items = menu.items;
        for (int i = 0; i < items.size(); i++)
            if (((MenuItem) items.elementAt(i)).id == id) {
                menu.setSelected(i);
                break;
            }
    }

    /**
     * Integer division drops partial rows: height 100, lineHeight 14 and multiplier 2 give 100 /
     * 28 = 3 rows.
     */
    private void computeRows(final int height, final int layoutMultiplier) {
        visibleRows = height / (lineHeight * layoutMultiplier);
    }

    /**
     * menuCount is cached here so paint can bail out on an empty list; maxWidth is left alone, and
     * MenuManager resets it after calling this.
     */
    public final void setMenus(final Vector vector) {
        menus = vector;
        itemIndex = 0;
        menuCount = menus.size();
    }

    public final void paint(final Graphics gfx, final int y, int width, int height) {

        // Keeps the box at least 20 pixels shorter than the screen.
        if (height > GameState.screenHeight - 20) {
        	height = GameState.screenHeight - 20;
        }

        int posY = y;
        // Keeps the box top at least 10 pixels from the screen top.
        if (posY < 10) {
        	posY = 10;
        }

        if (maxWidth == -1) {
        	computeMaxWidth();
        }
        
        if (width > maxWidth) {
        	width = maxWidth;
        }

        if (width > GameState.screenWidth - 4) {
        	width = GameState.screenWidth - 4;
        }
        
        // Right-aligns the box to menuRight + menuWidth + 2: with menuRight 100, menuWidth 60 and
        // width 80, posX is 100 + 60 + 2 - 80 = 82. The next check pulls it left so the right edge
        // stays 2 pixels inside the screen.
        int posX = GameState.menuRight + GameState.menuWidth + 2 - width;

        if (posX + width > GameState.screenWidth - 2) {
            posX = GameState.screenWidth - width - 2;
        }

        // With no menus nothing is drawn, although the size and position above have already been
        // computed.
        if (menuCount == 0) {
        	return;
        }

        final Menu currentMenu = (Menu) menus.elementAt(menuIndex);
        final String title = currentMenu.title;
        final Vector menuItems = currentMenu.items;
        final int layout = currentMenu.layout;
        itemIndex = currentMenu.selected;

        // layout 1 uses two lines per item
        final int rowSpan = (layout == 1) ? 2 : 1;

        computeRows(height, rowSpan);

        if (titleFont == null) {
            titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }

        // background
        gfx.setColor(GameState.colorBackground);
        // Background covers the header plus whole visible rows only, so the leftover from
        // computeRows is not painted.
        gfx.fillRect(posX, posY, width,
                headerHeight + visibleRows * lineHeight * rowSpan);

        // title
        gfx.setColor(GameState.colorTitleBackground);
        gfx.fillRect(posX, posY, width, headerHeight);
        final Font originalFont = gfx.getFont();
        gfx.setFont(titleFont);
        gfx.setColor(GameState.colorTitleText);
        gfx.drawString(title, posX
                + (width - titleFont.stringWidth(title)) / 2, posY + 1,
                Graphics.TOP | Graphics.LEFT);

        if (showBorder) {
            gfx.setColor(GameState.colorBorder);
            gfx.drawRect(posX, posY, width,
                    headerHeight + visibleRows * lineHeight * rowSpan - 1);
        }

        final int listHeight = visibleRows * lineHeight * rowSpan;
        int rowY = posY + headerHeight;

        // A selection past the end of the list falls back to the first item for drawing.
        if (itemIndex >= menuItems.size()) {
        	itemIndex = 0;
        }

        // Slides scrollOffset one step at a time until itemIndex lies in [scrollOffset,
        // scrollOffset + visibleRows). For example, itemIndex 7, visibleRows 3 and scrollOffset 2
        // end with scrollOffset 5. This also repairs the single-step adjustments made by
        // moveSelection when disabled items were skipped.
        for (; itemIndex < scrollOffset; scrollOffset--);
        for (; itemIndex >= scrollOffset + visibleRows; scrollOffset++);

        int barY;
        int barHeight;
        if (menuItems.size() == 0) {
            barY = 0;
            barHeight = listHeight - 1;
        } else {
            // The thumb length is proportional to visibleRows / item count, and its offset to
            // scrollOffset / item count. For example, listHeight 84, 3 of 6 items shown and
            // scrollOffset 2 give a thumb 42 pixels tall starting 28 pixels below the header.
            barHeight = (visibleRows > menuItems.size()) ? (listHeight - 1) : (listHeight
                    * visibleRows / menuItems.size());
            barY = scrollOffset * listHeight / menuItems.size();
        }

        // The scrollbar is drawn only when items overflow the visible rows.
        if (visibleRows < menuItems.size()) {
            gfx.setColor(GameState.colorScrollbar);
            gfx.fillRect(posX + width - 3, rowY + barY, 3, barHeight);
        }

        // The caller's clip is saved because each row, arrow and icon narrows it with clipRect and
        // must restore it afterwards.
        final int clipX = gfx.getClipX();
        final int clipY = gfx.getClipY();
        final int clipWidth = gfx.getClipWidth();
        final int clipHeight = gfx.getClipHeight();

        // items

        for (int row = scrollOffset; row < scrollOffset + visibleRows
                && row < menuItems.size(); row++) {
            if (row == itemIndex) {
                gfx.setColor(GameState.colorItemSelected);
            } else {
                gfx.setColor(GameState.colorItem);
            }

            final MenuItem item = (MenuItem) menuItems.elementAt(row);

            // Row clip stops 13 pixels short of the right edge, leaving room for the key symbol
            // and scrollbar, and is 2 pixels taller than the row.
            gfx.clipRect(posX, rowY, width - 13, lineHeight * rowSpan + 2);
            final String label = item.label;

            // Disabled items switch to the italic font and the disabled colour, which replaces the
            // selected colour set above.
            if (item.disabled) {
                gfx.setFont(selectedFont);
                gfx.setColor(GameState.colorDisabled);
            } else {
                gfx.setFont(itemFont);
            }

            if (layout == 0) {
                gfx.drawString(label, posX + 3, rowY + 1, Graphics.TOP | Graphics.LEFT);
            } else {
                // "left|right": right part is drawn right-aligned on the second line
                final String left = StringUtil.splitAt(label, "|", 0);
                final String right = StringUtil.splitAt(label, "|", 1);
                gfx.drawString(left, posX + 3, rowY + 1, Graphics.TOP | Graphics.LEFT);
                gfx.drawString(right, posX + width - 14, rowY + 1 + lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT);
            }

            gfx
                    .setClip(clipX, clipY, clipWidth,
                            clipHeight);

            // Key symbols are shown only for single-line items, outside the row clip, in the
            // 12-pixel column at the right.
            if (layout == 0) {
                gfx.drawString(new Character(item.symbol).toString(), posX
                        + width - 12, rowY + 1, Graphics.TOP | Graphics.LEFT);
            }

            rowY += lineHeight * rowSpan;
        }

        // flèches
        final int arrowY = posY + (headerHeight - 9) / 2;
        if (menuIndex > 0) {
            // The 9×9 clip at the same x as the image shows only the image's first 9 columns,
            // drawn when a menu exists to the left.
            gfx.clipRect(posX + width - 22, arrowY, 9, 9);
            gfx.drawImage(arrowImage, posX + width - 22, arrowY, 0);
            gfx
                    .setClip(clipX, clipY, clipWidth,
                            clipHeight);
        }
        if (menuIndex < menus.size() - 1) {
            gfx.clipRect(posX + width - 11, arrowY, 9, 9);
            // Drawing the image 9 pixels left of a 9×9 clip window shows its columns 9–17, drawn
            // when a menu exists to the right.
            gfx.drawImage(arrowImage, posX + width - 11 - 9, arrowY, 0);
            gfx
                    .setClip(clipX, clipY, clipWidth,
                            clipHeight);
        }

        // icônes
        final int iconY = posY + (headerHeight - 13) / 2;

        gfx.clipRect(posX + 2, iconY, 13, 13);
        // The image is shifted so the 13×13 window shows columns 13·(menuIndex + 1) onward: menu 0
        // shows columns 13–25, menu 1 shows 26–38.
        gfx.drawImage(iconImage, posX + 2 - 13 * (menuIndex + 1), iconY, 0);
        gfx
                .setClip(clipX, clipY, clipWidth,
                        clipHeight);

        // Restores the caller's font, since item drawing changed it.
        gfx.setFont(originalFont);
    }

    /**
     * Widest item label in the item font across all menus, plus 20 pixels. A two-part label is
     * measured whole, including the "|" separator.
     */
    private void computeMaxWidth() {
        int widest = 0;

        for (int j = 0; j < menus.size(); j++) {
            final Menu menu = (Menu) menus.elementAt(j);
            final Vector menuItems = menu.items;
            for (int k = 0; k < menuItems.size(); k++) {
                final MenuItem menuitem = (MenuItem) menuItems.elementAt(k);
                final String label = menuitem.label;

                int labelWidth;
                if ((labelWidth = itemFont.stringWidth(label)) > widest) {
                    widest = labelWidth;
                }
            }

        }

        maxWidth = widest + 20;
    }

    public final void handleKey(final int key, final int action) {
        // Right and left switch menus, down and up move the selection; the star key cycles menus,
        // wrapping to the first.
        if (action == Canvas.RIGHT) {
            if (menuIndex < menus.size() - 1) {
                menuIndex++;
                scrollOffset = 0;
            }
            return;
        }
        if (action == Canvas.LEFT) {
            if (menuIndex > 0) {
                menuIndex--;
                scrollOffset = 0;
            }
            return;
        }
        if (action == Canvas.DOWN) {
            // Up and down pass through moveSelection, which also keeps scrollOffset in step.
            if (menuIndex != -1) {
                moveSelection(1);
            }
        } else if (action == Canvas.UP) {
            if (menuIndex != -1) {
                moveSelection(-1);
            }
        }
        else if (key == Canvas.KEY_STAR) {
            if (menuIndex != -1) {
                menuIndex++;
                if (menuIndex >= menus.size()) {
                	menuIndex = 0;
                }

                // Changing menu restarts scrolling at the top; the next paint then scrolls to that
                // menu's selection.
                scrollOffset = 0;
            }
            return;
        }
    }

    private void moveSelection(final int direction) {
        // Out-of-range menu indexes make the move a no-op.
        if (menuIndex < 0 || menuIndex > menus.size()) {
            return;
        }

        final Menu menu = (Menu) menus.elementAt(menuIndex);
        menu.moveSelection(direction);

        // Adjusts scrollOffset by only one row, even when Menu skipped several disabled items;
        // paint's loops make up the rest.
        if (menu.selected >= scrollOffset + visibleRows) {
        	scrollOffset++;
        } else if (menu.selected < scrollOffset) {
        	scrollOffset--;
        }
    }

}
