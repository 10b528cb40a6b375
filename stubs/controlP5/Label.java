// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

/** A control's caption: its colour and its offsets from its usual place. */
public class Label {
	int color = 0xffffffff;
	public int marginLeft, marginTop;

	public void setColor(int c) {
		color = c;
	}

	// Captions here are drawn without a background.
	public void disableColorBackground() {
	}

	public Label style() {
		return this;
	}
}
