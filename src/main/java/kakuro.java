/*
 * MIDlet entry point. The constructor puts default options into GameState. The first startApp
 * opens the grid store and shows the canvas, then loads saved options and the current grid on a
 * background thread while GameState.loading is true. destroyApp saves options and game state
 * unless loading is still under way. Options live as one "key=value" string per record in the
 * "kakuro_options" store; saving deletes and recreates that store so it holds one record per
 * option.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class kakuro extends MIDlet {

	private Display display;
	private Canvas canvas;

	public kakuro() {
		// Stays true until the options thread finishes, which also stops destroyApp from saving.
		GameState.loading = true;
		display = Display.getDisplay(this);
		GameState.gridIndex = 1;

		// options par defaut
		GameState.cellSize = -1;
		GameState.state = 1;
		GameState.reset();
		GameState.currentGrid = null;

		GameState.autoCheck = 1;
		GameState.colorScheme = 0;
		GameState.language = 0;
		GameState.showPossibles = 0;
		GameState.showTime = 0;

		// Applies the default language before any saved options are read.
		GameState.setLanguage(GameState.language);
	}

	@Override
	public final void destroyApp(final boolean unconditional) {
		// Skipping the save while loading keeps defaults from overwriting stored options that have
		// not been read yet.
		if (!GameState.loading) {
			System.gc();
			saveOptions();
			GameState.save();
		}

		notifyDestroyed();
	}

	@Override
	public final void pauseApp() {
	}

	@Override
	public final void startApp() {
		// A resumed MIDlet keeps its canvas, options and grid; only the first start loads them.
		if (canvas != null) {
			display.setCurrent(canvas);
			return;
		}
		GameState.loading = true;

		try {
			// Opened with create = true so a first run gets an empty store; a failure is
			// swallowed.
			GameState.gridStore = RecordStore.openRecordStore("kakuro_grids",
					true);
		} catch (final Exception e) {
		}

		// Only an Error is caught here; if construction fails, canvas stays null.
		try {
			canvas = createCanvas();
		} catch (final Error e) {
		}

		display.setCurrent(canvas);
		canvas.repaint();

		// options are loaded in the background while the canvas shows the loading state
		(new Thread() {
			public final void run() {
				loadOptions();
				// Cleared only after options and grid are loaded; the repaint then replaces the
				// loading display.
				GameState.loading = false;
				canvas.repaint();
			}
		}).start();
	}

	// options
	public final void loadOptions() {
		try {
			GameState.optionStore = RecordStore.openRecordStore(
					"kakuro_options", true);
		} catch (final Exception e) {
			System.out.println(new StringBuffer().append("Dans initialize ")
					.append(e.toString()).toString());
		}

		try {
			// Records are read only when the store holds some, so defaults survive on a first run.
			if (GameState.optionStore != null
					&& GameState.optionStore.getNumRecords() > 0) {
				readOptions();
			}
		} catch (final Exception e) {
		}

		try {
			// Closed after reading; saveOptions closes it again before deleting it.
			GameState.optionStore.closeRecordStore();
		} catch (final Exception e) {
			System.out.println(new StringBuffer().append("Dans initialize ")
					.append(e.toString()).toString());
		}

		// Loads the grid whose index may just have been replaced by the saved "grid" option.
		GameState.loadGrid(GameState.gridIndex);
		System.gc();
		
	}

	/**
	 * Each record is a "key=value" string split with StringUtil.splitAt; "grid=3" sets gridIndex
	 * to 3. Unknown keys are ignored. The try wraps the whole loop, so a bad number stops reading
	 * the remaining records.
	 */
	private static void readOptions() {
		try {
			final RecordEnumeration recordenumeration = GameState.optionStore
					.enumerateRecords(null, null, false);
			recordenumeration.reset();

			String recordstring;
			String key;
			String value;
			while (recordenumeration.hasNextElement()) {
				recordstring = new String(GameState.optionStore
						.getRecord(recordenumeration.nextRecordId()));
				key = StringUtil.splitAt(recordstring, "=", 0);
				value = StringUtil.splitAt(recordstring, "=", 1);
				if (key.compareTo("grid") == 0) {
					GameState.gridIndex = Integer.parseInt(value);
				} else if (key.compareTo("language") == 0) {
					GameState.language = Integer.parseInt(value);
				} else if (key.compareTo("autoCheck") == 0) {
					GameState.autoCheck = Integer.parseInt(value);
				} else if (key.compareTo("cellsize") == 0) {
					GameState.cellSize = Integer.parseInt(value);
				} else if (key.compareTo("colorScheme") == 0) {
					GameState.colorScheme = Integer.parseInt(value);
				} else if (key.compareTo("showPossibles") == 0) {
					GameState.showPossibles = Integer.parseInt(value);
				} else if (key.compareTo("showTime") == 0) {
					GameState.showTime = Integer.parseInt(value);
				}
			}
		} catch (final Exception e) {
		}
	}

	private static void saveOptions() {
		System.out.println("dans saveoptions");
		if (GameState.optionStore != null) {
			System.out.println("saving options");
			try {
				// RecordStore.deleteRecordStore fails while this MIDlet has the store open, so the
				// store is closed first.
				GameState.optionStore.closeRecordStore();
			} catch (final Exception e) {
			}

			try {
				RecordStore.deleteRecordStore("kakuro_options");
				// Cleared before reopening so a failed open leaves no handle to the deleted store.
				GameState.optionStore = null;
				GameState.optionStore = RecordStore.openRecordStore(
						"kakuro_options", true);
			} catch (final Exception e) {
				System.out.println(new StringBuffer()
						.append("Dans saveOptions ").append(e.toString())
						.toString());
			}

			String s;
			s = new StringBuffer().append("grid=")
					.append(Integer.toString(GameState.gridIndex)).toString();
			GameState.writeRecord(GameState.optionStore, s);

			s = new StringBuffer().append("language=")
					.append(Integer.toString(GameState.language)).toString();
			GameState.writeRecord(GameState.optionStore, s);

			s = new StringBuffer().append("autoCheck=")
					.append(Integer.toString(GameState.autoCheck)).toString();
			GameState.writeRecord(GameState.optionStore, s);

			s = new StringBuffer().append("cellsize=")
					.append(Integer.toString(GameState.cellSize)).toString();
			GameState.writeRecord(GameState.optionStore, s);

			s = new StringBuffer().append("colorScheme=")
					.append(Integer.toString(GameState.colorScheme)).toString();
			GameState.writeRecord(GameState.optionStore, s);

			s = new StringBuffer().append("showPossibles=")
					.append(Integer.toString(GameState.showPossibles))
					.toString();
			GameState.writeRecord(GameState.optionStore, s);

			s = new StringBuffer().append("showTime=")
					.append(Integer.toString(GameState.showTime)).toString();
			GameState.writeRecord(GameState.optionStore, s);

			try {
				GameState.optionStore.closeRecordStore();
			} catch (final Exception e) {
			}
		}
	}

	// uses the Nokia full-screen canvas when available
	private static Canvas createCanvas() {
		try {
			// The FullCanvas probe throws on devices without that class, leading to the
			// PuzzleCanvas fallback; failures loading or creating n fall back the same way.
			Class.forName("com.nokia.mid.ui.FullCanvas");
			return (Canvas) Class.forName("n").newInstance();
		} catch (final Exception e) {
		}
		return new PuzzleCanvas();
	}
}
