import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

/**
 * Runs the sketch without a window, a frame at a time, and drives it as a user does: mouse and key
 * events go through PApplet's queue to the panel, the 3D view and the sketch's mousePressed.
 */
class Harness {
	// the boundary every test draws: five clicks, clear of the panel
	static final int[][] BOUND = { { 300, 200 }, { 800, 200 }, { 900, 450 }, { 800, 700 },
			{ 300, 700 } };
	// y of each control's top, as menu() places it (all at x 25)
	static final Map<String, Integer> Y = new HashMap<String, Integer>();
	static {
		String[] at = ("togExtude 25 togJoints 40 togFace 55 togLines 70 togPoints 85 togDim 100 "
				+ "butResetcam 115 butClearBound 160 butGrow 185 butShrink 210 slidScale 235 "
				+ "butClear 275 butUndo 300 slidMatThick 340 textMatThick 365 slidDepth 390 "
				+ "slidCpLenA 430 slidCpLenB 455 fabMethod 495 slidRawMatWidth 523 "
				+ "slidRawMatHeight 548 textKerf 573 textBitD 598 textMarg 623 textFile 665 "
				+ "butSave 690 butLoad 715 butDownload 740").split(" ");
		for (int i = 0; i < at.length; i += 2)
			Y.put(at[i], Integer.parseInt(at[i + 1]));
	}

	/** The screen: Processing's Java2D renderer that also keeps the text drawn in the frame. */
	public static class Screen extends PGraphicsJava2D {
		List<String> texts = new ArrayList<String>();

		public void beginDraw() {
			texts.clear();
			super.beginDraw();
		}

		public void text(String s, float x, float y) {
			texts.add(s);
			super.text(s, x, y);
		}
	}

	/**
	 * init() with a placeholder animation thread, so PApplet.start() makes none and this thread
	 * runs the frames; setup() in the first frame (size() keeps the Java2D renderer), then the
	 * recording screen in place of that renderer, for the sketch and its ToxiclibsSupport.
	 */
	static HeroDesignVoronoiGenerator start() {
		return start(new HeroDesignVoronoiGenerator());
	}

	static HeroDesignVoronoiGenerator start(HeroDesignVoronoiGenerator s) {
		set(s, "thread", new Thread());
		s.init();
		s.handleDraw();
		s.g = screen(s, 1000, 800);
		s.gfx.setGraphics(s.g);
		s.handleDraw();
		return s;
	}

	/** Sets one of PApplet's package-private fields (static ones on a null sketch). */
	static void set(PApplet s, String field, Object value) {
		try {
			Field f = PApplet.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(s, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Screen screen(PApplet s, int w, int h) {
		Screen g = new Screen();
		g.setParent(s);
		g.setPrimary(false);
		g.setSize(w, h);
		return g;
	}

	static List<String> texts(HeroDesignVoronoiGenerator s) {
		return ((Screen) s.g).texts;
	}

	/** Queued events are handled after the next frame's draw(); a second frame shows the result. */
	static void frames(HeroDesignVoronoiGenerator s) {
		s.handleDraw();
		s.handleDraw();
	}

	static void mouse(HeroDesignVoronoiGenerator s, int id, int x, int y) {
		int down = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
		MouseEvent e = new MouseEvent(s, id, 0, down, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED)
			s.mousePressed(e);
		else if (id == MouseEvent.MOUSE_RELEASED)
			s.mouseReleased(e);
		else if (id == MouseEvent.MOUSE_DRAGGED)
			s.mouseDragged(e);
		else
			s.mouseMoved(e);
	}

	/** Processing 1.2.1 takes mouseX and mouseY from moves and drags only: the mouse moves first. */
	static void click(HeroDesignVoronoiGenerator s, int x, int y) {
		mouse(s, MouseEvent.MOUSE_MOVED, x, y);
		mouse(s, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(s, MouseEvent.MOUSE_RELEASED, x, y);
		frames(s);
	}

	static void move(HeroDesignVoronoiGenerator s, int x, int y) {
		mouse(s, MouseEvent.MOUSE_MOVED, x, y);
		frames(s);
	}

	/** Presses at (x, y), lets a frame pass, drags to (x2, y2) and lets go. */
	static void drag(HeroDesignVoronoiGenerator s, int x, int y, int x2, int y2) {
		mouse(s, MouseEvent.MOUSE_MOVED, x, y);
		mouse(s, MouseEvent.MOUSE_PRESSED, x, y);
		frames(s);
		mouse(s, MouseEvent.MOUSE_DRAGGED, (x + x2) / 2, (y + y2) / 2);
		mouse(s, MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(s, MouseEvent.MOUSE_RELEASED, x2, y2);
		frames(s);
	}

	/** A button, toggle or text field: a click 5 px in from its corner. */
	static void press(HeroDesignVoronoiGenerator s, String control) {
		click(s, 30, Y.get(control) + 5);
	}

	/** A slider: a click dx px right of its left end (80 px long). */
	static void slide(HeroDesignVoronoiGenerator s, String slider, int dx) {
		click(s, 25 + dx, Y.get(slider) + 5);
	}

	/** Clicks the text field, deletes what it holds, types the text and Enter. */
	static void type(HeroDesignVoronoiGenerator s, String field, String text) {
		press(s, field);
		for (int i = s.controlP5.controller(field).stringValue().length(); i > 0; i--)
			key(s, KeyEvent.VK_BACK_SPACE, '\b');
		for (char c : text.toCharArray())
			key(s, KeyEvent.getExtendedKeyCodeForChar(c), c);
		key(s, KeyEvent.VK_ENTER, '\n');
		frames(s);
	}

	static void key(HeroDesignVoronoiGenerator s, int code, char c) {
		s.keyPressed(new KeyEvent(s, KeyEvent.KEY_PRESSED, 0, 0, code, c));
	}

	static void boundary(HeroDesignVoronoiGenerator s) {
		for (int[] p : BOUND)
			click(s, p[0], p[1]);
	}

	/** The boundary and seeds at the given x, y pairs. */
	static HeroDesignVoronoiGenerator design(int... xy) {
		HeroDesignVoronoiGenerator s = start();
		boundary(s);
		for (int i = 0; i < xy.length; i += 2)
			click(s, xy[i], xy[i + 1]);
		return s;
	}

	static int pixel(HeroDesignVoronoiGenerator s, int x, int y) {
		return s.g.get(x, y) & 0xffffff;
	}

	/** The canvas right of the panel. */
	static int[] canvas(HeroDesignVoronoiGenerator s) {
		int[] c = new int[800 * 800];
		for (int y = 0; y < 800; y++)
			for (int x = 0; x < 800; x++)
				c[y * 800 + x] = s.g.get(x + 200, y);
		return c;
	}

	/** The dimension texts drawDims writes for the current boundary. */
	static List<String> dims(HeroDesignVoronoiGenerator s) {
		Screen d = screen(s, 1000, 800);
		d.beginDraw();
		s.drawDims(d);
		d.endDraw();
		return d.texts;
	}
}
