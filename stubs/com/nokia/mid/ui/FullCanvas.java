// Stand-in for Nokia's UI API, which no registry serves: it belongs to the phone, so it is
// compiled with the project but left out of the MIDlet jar.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
