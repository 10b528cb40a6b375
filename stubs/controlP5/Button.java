// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import processing.core.PApplet;

/**
 * A click, released over the button, calls the sketch's method with the button's value. Caption:
 * inside, on the left.
 */
public class Button extends Controller {
	void release() {
		cp5.fire(this);
	}

	void draw(PApplet p) {
		p.noStroke();
		p.fill(!over() ? colorBackground : cp5.pressed == this ? colorActive : colorForeground);
		p.rect(ax(), ay(), w, h);
		caption(p, ax() + 4, middle(p));
	}
}
