// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import processing.core.PApplet;

/** On (value 1) or off (0); a click flips it. Caption: below. */
public class Toggle extends Controller {
	void press(int mx, int my) {
		setValue(value == 0 ? 1 : 0);
	}

	void draw(PApplet p) {
		p.noStroke();
		p.fill(value != 0 ? colorActive : colorBackground);
		p.rect(ax(), ay(), w, h);
		caption(p, ax(), ay() + h + 2);
	}
}
