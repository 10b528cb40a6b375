// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import java.awt.event.KeyEvent;

import processing.core.PApplet;

/**
 * A line of text: a click focuses it, keys type into it, Enter hands it to the sketch. Caption:
 * below.
 */
public class Textfield extends Controller {
	String text = "";
	boolean autoClear = true;// empty the field after Enter

	public void setAutoClear(boolean b) {
		autoClear = b;
	}

	// Sets the text only; no event.
	public void setValue(String s) {
		text = s;
	}

	public void setValue(float v) {
		text = format(v);
	}

	public String stringValue() {
		return text;
	}

	void press(int mx, int my) {
		cp5.focus = this;
	}

	void key(KeyEvent e) {
		char k = e.getKeyChar();
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			cp5.fire(this);
			if (autoClear)
				text = "";
		} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			if (text.length() > 0)
				text = text.substring(0, text.length() - 1);
		} else if (k >= ' ' && k != KeyEvent.CHAR_UNDEFINED && k != 127)
			text += k;
	}

	void draw(PApplet p) {
		boolean focused = cp5.focus == this;
		if (focused)
			p.stroke(colorActive);
		else
			p.noStroke();
		p.fill(colorBackground);
		p.rect(ax(), ay(), w, h);
		String s = text;// the end of the text that fits
		while (s.length() > 0 && p.textWidth(s) > w - 3)
			s = s.substring(1);
		p.fill(colorValueLabel);
		p.text(s, ax() + 2, middle(p));
		if (focused) {
			p.stroke(colorValueLabel);
			float cx = ax() + 2 + p.textWidth(s);
			p.line(cx, ay() + 3, cx, ay() + h - 3);
		}
		caption(p, ax(), ay() + h + 2);
	}
}
