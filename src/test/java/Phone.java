import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet on MicroEmulator's headless phone and drives it as a user would. */
final class Phone {

	/**
	 * Key codes passed to keyPressed. Game treats -6 and -7 as soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

	// The record stores are files below this home, kept between restarts as on a phone.
	private static final File HOME = new File("target/phone");

	static MIDlet midlet;
	static Canvas canvas;
	static Game game;

	static {
		// Set before any emulator class reads user.home, so the stores land under HOME.
		System.setProperty("user.home", HOME.getAbsolutePath());
	}

	/** A new phone: no stored options or progress but the given "key=value" options. */
	static void start(final String... options) throws Exception {
		if (midlet != null) {
			close();
		}
		// Removing the emulator's files gives a phone with no stored options or progress.
		wipe(new File(HOME, ".microemulator"));
		restart();
		if (options.length > 0) {
			// closing writes every option, so the store is written anew after it
			close();
			// Deleting and recreating the store leaves only the given options.
			RecordStore.deleteRecordStore("kakuro_options");
			final RecordStore store = RecordStore.openRecordStore("kakuro_options", true);
			for (int i = 0; i < options.length; i++) {
				GameState.writeRecord(store, options[i]);
			}
			store.closeRecordStore();
			restart();
		}
	}

	/** Starts the closed MIDlet again on the same phone and waits until its grid is shown. */
	static void restart() throws Exception {
		// The "file" RMS keeps stores between restarts, unlike the "memory" one PlayTest uses.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "kakuro" });
		midlet = MIDletBridge.getCurrentMIDlet();
		waitForGrid();
		canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
		game = (Game) field(canvas, canvas instanceof n ? "game" : "controller");
	}

	/** Closes the MIDlet as File > Close MIDlet does. */
	static void close() throws Exception {
		midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, Boolean.TRUE);
		midlet = null;
	}

	/** The phone paints the canvas when loading is over, and that lays the grid out. */
	static void waitForGrid() throws Exception {
		// Waits at most 500 × 10 ms = 5 s.
		for (int i = 0; i < 500 && (GameState.state != 2
				|| Display.getDisplay(midlet).getCurrent() == null); i++) {
			Thread.sleep(10);
		}
	}

	static void keys(final int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; i++) {
			canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCodes[i]);
			canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCodes[i]);
		}
	}

	/** Runs the item of the given menu (0 Game, 1 Help, 2 Options) whose key is given. */
	static void choose(final int menu, final char item) throws Exception {
		keys(SOFT, LEFT, LEFT);
		for (int i = 0; i < menu; i++) {
			keys(RIGHT);
		}
		keys(item);
	}

	/** Moves the cursor from wherever it is to the cell. */
	static void moveTo(final int row, final int col) throws Exception {
		// Ten UP and LEFT pairs reach (0, 0) from anywhere in a grid of up to 11 rows and columns.
		for (int i = 0; i < 10; i++) {
			keys(UP, LEFT);
		}
		for (int i = 0; i < row; i++) {
			keys(DOWN);
		}
		for (int i = 0; i < col; i++) {
			keys(RIGHT);
		}
	}

	static Image paint() throws Exception {
		final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, image.getGraphics());
		return image;
	}

	static int pixel(final Image image, final int x, final int y) {
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so pixels compare with plain RGB colours.
		return rgb[0] & 0xFFFFFF;
	}

	/** The text of the bubble on screen, or null. */
	static String bubble() throws Exception {
		final Object bubble = field(game, "bubble");
		return bubble == null ? null : (String) field(bubble, "text");
	}

	static int cursorRow() throws Exception {
		return ((Integer) field(game, "cursorRow")).intValue();
	}

	static int cursorCol() throws Exception {
		return ((Integer) field(game, "cursorCol")).intValue();
	}

	static Object field(final Object owner, final String name) throws Exception {
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void wipe(final File file) {
		final File[] children = file.listFiles();
		// listFiles gives null for plain files and missing directories.
		for (int i = 0; children != null && i < children.length; i++) {
			wipe(children[i]);
		}
		file.delete();
	}
}
