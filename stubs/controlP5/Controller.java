// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import processing.core.PApplet;

/** A control of the panel: place in its group, size, colours, caption, value, lock. */
public class Controller {
	ControlP5 cp5;
	String name, label;
	ControlGroup group;
	int x, y, w, h;
	float value;
	boolean locked;
	int colorBackground = 0xff003652, colorForeground = 0xff00698c, colorActive = 0xff08a2cf;
	int colorValueLabel = 0xffffffff;
	Label caption = new Label();

	public void setGroup(ControlGroup g) {
		group = g;
	}

	// Controls here have their own places, so a line break changes nothing.
	public Controller linebreak() {
		return this;
	}

	public void setValue(float v) {
		value = v;
		cp5.fire(this);
	}

	public void setLabel(String s) {
		label = s;
	}

	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public void setWidth(int w) {
		this.w = w;
	}

	public void setHeight(int h) {
		this.h = h;
	}

	public void setColorActive(int c) {
		colorActive = c;
	}

	public void setColorBackground(int c) {
		colorBackground = c;
	}

	public void setColorForeground(int c) {
		colorForeground = c;
	}

	public void setColorValueLabel(int c) {
		colorValueLabel = c;
	}

	public Label captionLabel() {
		return caption;
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	public String name() {
		return name;
	}

	public String stringValue() {
		return format(value);
	}

	static String format(float v) {
		return PApplet.nf(v, 0, 3).replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	int ax() {
		return group == null ? x : group.x + x;
	}

	int ay() {
		return group == null ? y : group.y + y;
	}

	boolean inside(int mx, int my) {
		return mx >= ax() && mx < ax() + w && my >= ay() && my < ay() + h;
	}

	boolean over() {
		return !locked && inside(cp5.applet.mouseX, cp5.applet.mouseY);
	}

	// y at which one line of text sits centred on the control
	float middle(PApplet p) {
		return ay() + (h - p.textAscent() - p.textDescent()) / 2;
	}

	// the caption at its usual place (cx, cy) moved by the caption's margins
	void caption(PApplet p, float cx, float cy) {
		p.fill(caption.color);
		p.text(label, cx + caption.marginLeft, cy + caption.marginTop);
	}

	void press(int mx, int my) {
	}

	void drag(int mx, int my) {
	}

	void release() {
	}

	void draw(PApplet p) {
	}
}
