// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;

/**
 * The panel: groups and controls drawn on the applet, fed by its mouse and key events. A change
 * calls the applet's method of the control's name, then its controlEvent(ControlEvent).
 */
public class ControlP5 {
	PApplet applet;
	PFont font;
	List<ControlGroup> groups = new ArrayList<ControlGroup>();
	List<Controller> controllers = new ArrayList<Controller>();
	Controller pressed;// the control the mouse went down on
	Textfield focus;// the text field that takes the keys

	public ControlP5(PApplet applet) {
		this.applet = applet;
		font = applet.createFont("SansSerif", 9);
		applet.registerMouseEvent(this);
		applet.registerKeyEvent(this);
	}

	// This panel never draws by itself: the sketch calls draw().
	public void setAutoDraw(boolean b) {
	}

	public ControlGroup addGroup(String name, int x, int y) {
		ControlGroup g = new ControlGroup(name, x, y);
		groups.add(g);
		return g;
	}

	<T extends Controller> T add(T c, String name, int x, int y, int w, int h) {
		c.cp5 = this;
		c.name = c.label = name;
		c.x = x;
		c.y = y;
		c.w = w;
		c.h = h;
		controllers.add(c);
		return c;
	}

	public Toggle addToggle(String name, int x, int y, int w, int h) {
		return add(new Toggle(), name, x, y, w, h);
	}

	public Button addButton(String name, float value, int x, int y, int w, int h) {
		Button b = add(new Button(), name, x, y, w, h);
		b.value = value;
		return b;
	}

	public Slider addSlider(String name, float min, float max, int x, int y, int w, int h) {
		Slider s = add(new Slider(), name, x, y, w, h);
		s.min = s.value = min;
		s.max = max;
		return s;
	}

	public Textfield addTextfield(String name, int x, int y, int w, int h) {
		return add(new Textfield(), name, x, y, w, h);
	}

	public Radio addRadio(String name, int x, int y) {
		return add(new Radio(), name, x, y, 100, 0);
	}

	public Controller controller(String name) {
		for (Controller c : controllers)
			if (c.name.equals(name))
				return c;
		return null;
	}

	// The panel has one window, the applet's.
	public ControlP5 window(PApplet p) {
		return this;
	}

	public boolean isMouseOver() {
		int mx = applet.mouseX, my = applet.mouseY;
		for (ControlGroup g : groups)
			if (g.inside(mx, my))
				return true;
		for (Controller c : controllers)
			if (c.inside(mx, my))
				return true;
		return false;
	}

	public void draw() {
		applet.pushStyle();
		applet.textFont(font);
		applet.textAlign(PApplet.LEFT, PApplet.TOP);
		for (ControlGroup g : groups)
			g.draw(applet);
		for (Controller c : controllers)
			c.draw(applet);
		applet.popStyle();
	}

	public void mouseEvent(MouseEvent e) {
		int mx = e.getX(), my = e.getY();
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			focus = null;
			pressed = null;
			for (Controller c : controllers)
				if (!c.locked && c.inside(mx, my)) {
					pressed = c;
					c.press(mx, my);
					break;
				}
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			if (pressed != null && !pressed.locked)
				pressed.drag(mx, my);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			if (pressed != null && pressed.inside(mx, my))
				pressed.release();
			pressed = null;
		}
	}

	public void keyEvent(KeyEvent e) {
		if (focus != null && !focus.locked && e.getID() == KeyEvent.KEY_PRESSED)
			focus.key(e);
	}

	// Calls the applet's method of the control's name with the value as that method takes it,
	// then controlEvent.
	void fire(Controller c) {
		call(c.name, c);
		call("controlEvent", c);
	}

	void call(String name, Controller c) {
		for (Method m : applet.getClass().getMethods()) {
			Class<?>[] t = m.getParameterTypes();
			if (!m.getName().equals(name) || t.length > 1)
				continue;
			Object[] a = {};
			if (t.length == 1) {
				if (t[0] == boolean.class)
					a = new Object[] { c.value != 0 };
				else if (t[0] == int.class)
					a = new Object[] { (int) c.value };
				else if (t[0] == float.class)
					a = new Object[] { c.value };
				else if (t[0] == String.class)
					a = new Object[] { c.stringValue() };
				else if (t[0] == ControlEvent.class)
					a = new Object[] { new ControlEvent(c) };
				else
					continue;
			}
			try {
				m.invoke(applet, a);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}
}
