// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import processing.core.PApplet;

/** A value from min to max, set by a click or drag along it; shows the value. Caption: right. */
public class Slider extends Controller {
	float min, max;

	public void setValue(float v) {
		super.setValue(PApplet.constrain(v, min, max));
	}

	void press(int mx, int my) {
		drag(mx, my);
	}

	void drag(int mx, int my) {
		setValue(min + (max - min) * (mx - ax()) / w);
	}

	void draw(PApplet p) {
		p.noStroke();
		p.fill(colorBackground);
		p.rect(ax(), ay(), w, h);
		p.fill(over() || cp5.pressed == this ? colorActive : colorForeground);
		p.rect(ax(), ay(), w * (value - min) / (max - min), h);
		p.fill(colorValueLabel);
		p.text(stringValue(), ax() + 3, middle(p));
		caption(p, ax() + w + 4, middle(p));
	}
}
