// Stand-in for proscene's remixlab.proscene.Scene, written for this project: it puts a Camera
// onto an offscreen PGraphics3D each frame and turns it about the scene centre on mouse drags.
package remixlab.proscene;

import java.awt.event.MouseEvent;

import processing.core.PApplet;
import processing.core.PGraphics3D;

public class Scene {

	PApplet parent;
	PGraphics3D pg;
	Camera cam = new Camera();
	boolean mouseOn = true;
	// A press is judged at the next frame, after the sketch has set mouse handling for the
	// mouse's place; turning stays true while a drag that began with it enabled goes on.
	boolean pressed, turning;
	int lastX, lastY;

	public Scene(PApplet parent, PGraphics3D pg) {
		this.parent = parent;
		this.pg = pg;
		parent.registerMouseEvent(this);
	}

	public Camera camera() {
		return cam;
	}

	// no grid or axes are ever drawn
	public void setGridIsDrawn(boolean b) {
	}

	public void setAxisIsDrawn(boolean b) {
	}

	// no keys are handled
	public void disableKeyboardHandling() {
	}

	public void enableMouseHandling() {
		mouseOn = true;
	}

	public void disableMouseHandling() {
		mouseOn = false;
	}

	public void beginDraw() {
		if (pressed)
			turning = mouseOn;
		pressed = false;
		cam.apply(pg);
	}

	public void endDraw() {
	}

	public void mouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			pressed = true;
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED && turning && mouseOn) {
			// half a turn across the width or the height of the sketch
			cam.orbit((e.getX() - lastX) * PApplet.PI / parent.width,
					(e.getY() - lastY) * PApplet.PI / parent.height);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			pressed = turning = false;
		}
		lastX = e.getX();
		lastY = e.getY();
	}
}
