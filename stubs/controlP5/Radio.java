// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

/** Items one under another; a click on one picks it and calls the sketch with its value. */
public class Radio extends Controller {
	static final int ROW = 12, BOX = 10;
	List<String> labels = new ArrayList<String>();
	List<Integer> values = new ArrayList<Integer>();
	int chosen = -1;

	public void add(String label, int v) {
		labels.add(label);
		values.add(v);
		h = labels.size() * ROW;
	}

	public void setColorLabel(int c) {
		caption.setColor(c);
	}

	void press(int mx, int my) {
		chosen = (my - ay()) / ROW;
		value = values.get(chosen);
		cp5.fire(this);
	}

	void draw(PApplet p) {
		p.noStroke();
		for (int i = 0; i < labels.size(); i++) {
			int iy = ay() + i * ROW;
			boolean o = over() && (cp5.applet.mouseY - ay()) / ROW == i;
			p.fill(i == chosen ? colorActive : o ? colorForeground : colorBackground);
			p.rect(ax(), iy, BOX, BOX);
			p.fill(caption.color);
			p.text(labels.get(i), ax() + BOX + 4, iy + (BOX - p.textAscent() - p.textDescent()) / 2);
		}
	}
}
