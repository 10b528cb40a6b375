// Stand-in for controlP5, written for this project: only the members the sketch calls.
package controlP5;

/** Passed to the applet's controlEvent: the control that changed. */
public class ControlEvent {
	Controller c;

	ControlEvent(Controller c) {
		this.c = c;
	}

	public Controller controller() {
		return c;
	}
}
