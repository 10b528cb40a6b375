// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import processing.core.PApplet;

/** A title bar with the group's name above a background; its controls are placed from its corner. */
public class ControlGroup {
	static final int BAR = 13;
	String name;
	int x, y, w = 170, h = 100;

	ControlGroup(String name, int x, int y) {
		this.name = name;
		this.x = x;
		this.y = y;
	}

	// Groups here never collapse or move.
	public void disableCollapse() {
	}

	public void setMoveable(boolean b) {
	}

	public void setBackgroundHeight(int h) {
		this.h = h;
	}

	public int getBackgroundHeight() {
		return h;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx < x + w && my >= y - BAR && my < y + h;
	}

	void draw(PApplet p) {
		p.noStroke();
		p.fill(214, 235);
		p.rect(x, y, w, h);
		p.fill(0, 54, 82);
		p.rect(x, y - BAR, w, BAR);
		p.fill(255);
		p.text(name, x + 4, y - BAR);
	}
}
