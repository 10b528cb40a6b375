/*
 * Processing sketch in which the user clicks out a five-corner boundary and then clicks sites
 * inside it; each change rebuilds a Voronoi diagram clipped to that boundary, turns each cell edge
 * into an extruded strip and each corner into a pair of notched joint plates, and shows them in a
 * proscene 3D view. Control flows from mousePressed or a control handler, which sets update, to
 * draw, which calls update to refill the shared collections (graph, verts, faces, vertexJoints and
 * their extrusions) and render to paint them into the offscreen G3 canvas. controlP5 controls call
 * the sketch methods that share their names, and those mostly change a shared field such as
 * matThick, depth or PPI and flag a rebuild. A successful save stores the parameters remotely or
 * in a local file and queues writePDF, which flattens the parts, packs them on one sheet with
 * PackedRects and uploads three PDFs through DataUpload.
 */
import controlP5.ControlEvent;
import controlP5.ControlGroup;
import controlP5.ControlP5;
import controlP5.Radio;
import controlP5.Textfield;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PGraphics3D;
import processing.core.PMatrix3D;
import processing.core.PVector;

import remixlab.proscene.Scene;

import toxi.geom.ConvexPolygonClipper;
import toxi.geom.Line2D;
import toxi.geom.Polygon2D;
import toxi.geom.PolygonClipper2D;
import toxi.geom.Ray2D;
import toxi.geom.ReadonlyVec2D;
import toxi.geom.Rect;
import toxi.geom.Vec2D;
import toxi.geom.Vec3D;
import toxi.geom.mesh.TriangleMesh;
import toxi.geom.mesh2d.Voronoi;
import toxi.processing.ToxiclibsSupport;

/**
 * The sketch itself; every inner class is non-static, so each reads the sketch's fields such as
 * matThick, depth, PPI, drawScale and laser directly and sees changes made by the controls.
 */
public class HeroDesignVoronoiGenerator extends PApplet {



	/**
	 * Picks the storage path in save and load: true goes through the web script's query string,
	 * false reads and writes a local file named by fileName.
	 */
	boolean applet = true;
	Textfield matThickTextField;
	ControlP5 controlP5;
	PMatrix3D currCameraMatrix;
	PGraphics3D g3;
	Voronoi voronoi = new Voronoi();
	/**
	 * Edge graph of the clipped Voronoi diagram, emptied and refilled by each update; Vert,
	 * buildPolyEdge, render and writePDF all read it.
	 */
	UndirectedGraph graph = new UndirectedGraph();
	ToxiclibsSupport gfx;

	PFont font;
	PFont msgFont;

	PGraphics G3;
	PGraphics dimCanvas;

	Set<Line2D> offsetLines = new HashSet<Line2D>();
	Set<Vec2D> innerPolyPoints = new HashSet<Vec2D>();
	/**
	 * Rebuilt in sequence by update: verts from the graph's vertices, faces from its edges,
	 * vertexJoints from verts, then the two extrusion sets from faces and joints.
	 */
	Set<Vert> verts = new HashSet<Vert>();
	Set<Face> faces = new HashSet<Face>();
	Set<ExtrudedPolygon> extrudedFaces = new HashSet<ExtrudedPolygon>();
	Set<ExtrudedPolygon> extrudedJoints = new HashSet<ExtrudedPolygon>();
	/**
	 * Voronoi sites in screen pixels, in click order; update and butUndo drop the last one, so the
	 * order matters.
	 */
	List<Vec2D> pts = new ArrayList<Vec2D>();
	List<VertexJoint> vertexJoints = new ArrayList<VertexJoint>();

	boolean doneUpating = true;
	boolean doneBuildingFaces = false;
	boolean doneBuildingVertexJoint = false;
	boolean doneExtrudingFaces = false;
	boolean doneExtrudingJoints = false;


	boolean showJoint = true;
	boolean showFace = false;
	boolean showLines = false;
	boolean showIVE = true;
	boolean showExtrude = true;
	/**
	 * Set by any change that needs a rebuild; draw calls update while it is true, and update
	 * clears it only when the rebuild succeeds.
	 */
	boolean update = true;
	boolean badForm = false;
	boolean showPoints = true;
	boolean showDims = true;
	boolean laser = true;
	boolean router = false;
	/**
	 * True while the boundary is being clicked out; draw turns it off once nBoundPts corners
	 * exist, and butClearBound turns it back on.
	 */
	boolean needBound = true;
	boolean needBoundCheck = true;
	boolean msgOn = false;
	boolean output = false;
	/**
	 * Set by writePDF when it reaches its end; butDownload refuses to run until then.
	 */
	boolean download = false;

	Vec2D selectedVertex = null;

	float snapDist = 25;
	/**
	 * Material thickness in inches; converted to pixels with inchToPixel wherever geometry is
	 * built.
	 */
	public float matThick = 0.204f;
	/**
	 * Computed once from the starting thickness when the sketch object is made; later thickness
	 * changes leave it as is.
	 */
	float minNotchSpace = matThick / 2;
	/**
	 * Shortest allowed cell edge in inches, recomputed as five thicknesses at the start of each
	 * update; 0.204 gives 1.02 in, which is 73.44 px at 72 PPI.
	 */
	float minPolyLen = matThick * 5;
	/**
	 * Smallest allowed angle, in degrees, between consecutive lines at a corner; update rejects
	 * the newest site when any Vert angle is below it.
	 */
	float minInteriorTheta = 50;
	float depth = 1.0f;
	/**
	 * Screen pixels per inch; grow and shrink divide or multiply it by scaleFactor, which rescales
	 * every inch-based size and every dimension read-out.
	 */
	float PPI;
	/**
	 * Grow and shrink counter written into saved files and used by setBound as the boundary
	 * offset.
	 */
	float boundScale = 1.0f;
	/**
	 * Ratio applied to PPI by one grow or shrink step, set from the slidScale slider.
	 */
	float scaleFactor = 1.25f;
	float bitD = 0.25f;
	float cpLenModA = 1.0f;
	float cpLenModB = 4.0f;
	/**
	 * 72 / PPI, recomputed each draw: 1 at the starting 72 PPI, 0.8 after one shrink by 1.25 (PPI
	 * 90). Since inchToPixel(x) * drawScale = 72 * x, sizes multiplied by it stay at 72 pixels per
	 * inch in the PDFs whatever the zoom.
	 */
	float drawScale;
	/**
	 * Spacing in inches added around each packed part; router cuts add two bit diameters on top.
	 */
	float marg = 0.25f;
	/**
	 * Shared with PackedRects.brPlacment to spot a part whose rounded bottomRight keeps coming
	 * back; pack resets all three before placing each part.
	 */
	int recursionKlugeCount = 0;
	float recursionKlugeX = 0;
	float recursionKlugeY = 0;
	boolean next = true;
	/**
	 * Laser cut allowance passed to offsetShape and offsetAndGrowBy when laser is set; edited
	 * through the textKerf field.
	 */
	float laserKerf = 0.005f;
	float rawMatWidth;// inches
	float rawMatHeight;// inches


	Rect clipRect;
	float boundWidth = 8, boundHeight = 8;
	long timer = 0;
	String msg = "";
	String msgStatic = "";
	public String fileName = "";
	String layoutPath, mapPath, cutPath;

	Polygon2D bound;
	/**
	 * Copy of the boundary taken once it has all its corners; setBound offsets this copy instead
	 * of the current bound.
	 */
	Polygon2D orginalBound;
	int nBoundPts = 5;// number of clicks that close the boundary
	List<Vec2D> boundPts = new ArrayList<Vec2D>();

	int blue = color(0, 146, 255);
	int orange = color(255, 166, 0);
	int lightOrange = color(255, 206, 121);
	int bgColor = color(255);

	/**
	 * How long a sendMsg message stays up, in milliseconds.
	 */
	int msgDur = 8000;

	Scene scene;
	Scene GUIscene;

	/**
	 * menu must run before the slidScale lookup, because controller finds only controls already
	 * added; the sheet size is set before menu so the raw-material sliders start from it.
	 */
	public void setup() {

		font = loadFont("GothamNightsNormal-40.vlw");
		msgFont = loadFont("GothamNightsNormal-25.vlw");

		PPI = 72f;// pixel per inch - screen resolution
		size(1000, 800);
		smooth();
		gfx = new ToxiclibsSupport(this);

		controlP5 = new ControlP5(this);

		if (laser) {
			rawMatWidth = 24;
			rawMatHeight = 18;
		}
		menu();
		controlP5.controller("slidScale").setValue(1.25f);

		// Offscreen 3D canvas the size of the window; the Scene's camera looks straight down the z
		// axis at the window centre from 1000 units away, so model x,y starts out lined up with
		// screen pixels.
		G3 = createGraphics(width, height, "processing.core.PGraphics3D");
		scene = new Scene(this, (PGraphics3D) G3);
		scene.setGridIsDrawn(false);
		scene.setAxisIsDrawn(false);
		scene.disableKeyboardHandling();
		scene.camera().setPosition(new PVector(width / 2, height / 2, 1000));
		scene.camera().setSceneCenter(new PVector(width / 2, height / 2, 0));
		scene.camera().lookAt(new PVector(width / 2, height / 2, 0));
		scene.camera().setUpVector(new PVector(0, 1, 0));

	}

	/**
	 * Runs each frame in two phases: while needBound it only draws the growing boundary;
	 * afterwards it rebuilds when update is set, renders the 3D view into G3 and copies it to the
	 * screen, then applies control locks, messages and any queued PDF export.
	 */
	public void draw() {
		background(bgColor);
		drawScale = 72f / PPI;
		stroke(0);
		strokeWeight(1);
		setControlP5Active();
		if (needBound) {// 1st need a bounding shape to build app on
			// Rebuilt from the clicks every frame, so the preview gains a corner with each click.
			bound = new Polygon2D(boundPts);
			fill(color(blue, 50));
			stroke(color(blue));
			strokeWeight(2);
			gfx.polygon2D(bound);
			for (Vec2D pt : boundPts) {
				fill(color(orange));
				noStroke();
				gfx.circle(pt, 10);
			}
			drawDims(g);
		} else {
			// update may reject the newest site and leave update set, in which case the next frame
			// rebuilds again without it.
			if (update)
				update();
			render();
			image(G3, 0, 0);
			drawBound();
		}

		// Grow and shrink lock once sites exist and unlock only while a new boundary is being
		// drawn, so they stay locked if the sites are later cleared.
		if (!needBound) {
			if (pts.size() > 0) {
				controlP5.controller("butGrow").lock();
				controlP5.controller("butShrink").lock();
				controlP5.controller("butGrow").setColorBackground(
						color(134, 130, 130));
				controlP5.controller("butShrink").setColorBackground(
						color(134, 130, 130));
			}
		} else {
			controlP5.controller("butGrow").unlock();
			controlP5.controller("butShrink").unlock();
			controlP5.controller("butGrow").setColorBackground(blue);
			controlP5.controller("butShrink").setColorBackground(blue);
		}


		gui();
		if (msgOn) {
			displayStaticMsg();
		}
		// Closes the boundary at the fifth corner; bound was rebuilt from all corners earlier in
		// this frame, so the copy holds the full shape.
		if (boundPts.size() == nBoundPts) {
			needBound = false;
			orginalBound = bound.copy();
		}

		// Laser greys out the bit diameter field and router greys out the kerf field; redone every
		// frame from the flags fabMethod sets.
		if (laser) {
			controlP5.controller("textBitD").lock();
			controlP5.controller("textBitD").setColorBackground(
					color(134, 130, 130));
			controlP5.controller("textBitD").setColorValueLabel(color(100));

			controlP5.controller("textKerf").unlock();
			controlP5.controller("textKerf").setColorBackground(blue);

		}
		if (router) {
			controlP5.controller("textBitD").unlock();
			controlP5.controller("textBitD").setColorBackground(blue);
			controlP5.controller("textBitD").setColorValueLabel(color(0));
			controlP5.controller("textKerf").lock();
			controlP5.controller("textKerf").setColorBackground(
					color(134, 130, 130));
			controlP5.controller("textKerf").setColorValueLabel(color(100));
		}

		// ***********output to pdf***********
		if (output) {
			// The export runs at the end of the draw that follows butSave, after the static
			// message has been drawn in this frame; both flags are cleared so it runs once.
			writePDF();
			output = false;
			msgOn = false;
		}

	}

	/**
	 * Paints the filled boundary and its corner dots over the 3D image only until the first site
	 * is placed; after that the view shows the design alone.
	 */
	public void drawBound() {
		if (pts.size() == 0) {
			fill(color(blue));
			stroke(color(blue));
			strokeWeight(2);
			gfx.polygon2D(bound);
			for (Vec2D pt : boundPts) {
				fill(color(orange));
				noStroke();
				gfx.circle(pt, 10);
			}
		} else
			return;
	}

	public void mousePressed() {

		// Before the boundary closes a click adds a corner; afterwards it adds a site, but only
		// inside bound, and flags a rebuild.
		Vec2D pos = new Vec2D(mouseX, mouseY);

		if (!needBound) {
			if (bound.containsPoint(pos)) {
				pts.add(pos);
				update = true;
			}
		} else
			boundPts.add(pos);

	}

	/**
	 * Divides by the current PPI, so the same pixel length reads larger after grow and smaller
	 * after shrink; 144 px at 72 PPI is 2 in.
	 */
	public float pixelToInch(float pixels) {
		return pixels / PPI;
	}

	public float inchToPixel(float inches) {
		return PPI * inches;
	}

	public void keyPressed() {
	}

	/**
	 * Called after the 3D image is copied, so the controls, any message and the cursor dot paint
	 * over it; autoDraw is off in menu, so this is the only place the controls are drawn.
	 */
	public void gui() {
		controlP5.draw();
		if (timer > millis())
			displayMsg();
		if (msgOn)
			displayMsg();
		drawMouse(new Vec2D(mouseX, mouseY));
	}

	public void drawMouse(Vec2D pos) {
		noStroke();
		fill(blue);
		gfx.circle(pos, 10);
	}

	// this is so mouse clicks on the GUI doesn't scroll the 3D canvas
	public void setControlP5Active() {
		// With no sites yet the camera also ignores the mouse, so boundary and first-site clicks
		// cannot move the view.
		if (controlP5.window(this).isMouseOver() || pts.size() == 0)
			scene.disableMouseHandling();
		else
			scene.enableMouseHandling();
	}

	public void displayMsg() {
		int pad = 10;
		textFont(msgFont);
		// Opacity follows the time left: map is not clamped, so 8000 ms left gives about 267, 1500
		// ms gives 50, and it fades to 0 over the last three seconds.
		float alpha = map(timer - millis(), 0, 3000, 0, 100);
		fill(orange, alpha);
		noStroke();
		float w = textWidth(msg);
		float h = textAscent() + textDescent();
		// Box padded 10 px around the text at a fixed spot right of the control column; the
		// baseline is placed from the box's centre.
		Rect r = new Rect(140, 30, w + pad * 2, h + pad * 2);
		gfx.polygon2D(r.toPolygon2D(5, 10));
		Vec2D centriod = r.getCentroid();

		fill(blue, alpha);
		text(msg, r.x + pad, centriod.y + h / 2 - pad / 2);
	}

	/**
	 * Same box as displayMsg but fully opaque and showing msgStatic, so it stays up until msgOn is
	 * cleared.
	 */
	public void displayStaticMsg() {
		println("static " + msgStatic);
		int pad = 10;
		textFont(msgFont);
		fill(orange);
		noStroke();
		float w = textWidth(msgStatic);
		println(w);
		float h = textAscent() + textDescent();
		Rect r = new Rect(140, 30, w + pad * 2, h + pad * 2);
		gfx.polygon2D(r.toPolygon2D(5, 10));
		Vec2D centriod = r.getCentroid();

		fill(blue);
		println(r.x + pad);
		text(msgStatic, r.x + pad, centriod.y + h / 2 - pad / 2);
	}

	// ***message display*****
	public void sendMsg(String msg) {
		// gui shows the text while millis is below timer.
		this.msg = msg;
		timer = millis() + msgDur;
	}

	/**
	 * Returns whether the save went through; the local path returns true whenever it runs.
	 */
	public boolean save() {
		if (applet)
			return saveApplet();
		else {
			saveApp();
			return true;
		}

	}

	/**
	 * Sends the design as one GET query: sites and boundary corners as their string forms with
	 * spaces removed and joined by ';', then seven numbers in the order loadApplet reads them back
	 * by index. It succeeds only when the first reply line is exactly the server's confirmation
	 * text.
	 */
	public boolean saveApplet() {
		String[] resultsAry;

		// An empty name stops here with a prompt, before any request is made.
		if ("".equals(fileName)) {
			sendMsg("We need a file name before we can save it ...");
			return false;
		} else
			sendMsg("Yeah, let's save this one as " + fileName);

		String result = null;
		String[] data = new String[9];
		String urlString = "http://www.voronoi-shop.example/myphp.php";

		List<String> allPtsStrings = new ArrayList<String>();
		for (Vec2D p : pts)
			allPtsStrings.add(p.toString().replaceAll(" ", ""));

		String allPts = join(allPtsStrings
				.toArray(new String[allPtsStrings.size()]), ';');

		List<String> allBoundPtsStrings = new ArrayList<String>();
		for (Vec2D p : boundPts)
			allBoundPtsStrings.add(p.toString().replaceAll(" ", ""));
		String allBoundPts = join(allBoundPtsStrings
				.toArray(new String[allBoundPtsStrings.size()]), ';');

		data[0] = allPts;
		data[1] = allBoundPts;
		data[2] = nf(matThick, 0, 0);
		data[3] = nf(depth, 0, 0);
		data[4] = nf(cpLenModA, 0, 0);
		data[5] = nf(cpLenModB, 0, 0);
		data[6] = nf(boundScale, 0, 0);
		data[7] = nf(scaleFactor, 0, 0);
		data[8] = nf(PPI, 0, 0);

		// Only the file name is URL-encoded; the point lists and numbers go in as built.
		String reqString = urlString + "?type=save&fName="
				+ URLEncoder.encode(fileName, StandardCharsets.UTF_8)
				+ "&allPts=" + allPts + "&allBoundPts=" + data[1] + "&matThick="
				+ data[2] + "&depth=" + data[3] + "&cpLenModA=" + data[4]
				+ "&cpLenModB=" + data[5] + "&boundScale=" + data[6]
				+ "&scaleFactor=" + data[7] + "&PPI=" + data[8];

		resultsAry = loadStrings(reqString);
		// resultsAry will be null if the request failed
		if (resultsAry != null && resultsAry.length > 0
				&& resultsAry[0] != null) {
			result = resultsAry[0];
			println(result);
			sendMsg(result);
			// Any other reply is shown to the user and counts as a failed save.
			return result.equals("I saved you!");
		} else {
			println("Null");
			return false;
		}

	}
	
	/**
	 * Writes the same nine entries as saveApplet, one per line, to a local file named by fileName;
	 * the point strings keep their spaces, which the loaders pass over because they only pick out
	 * numbers.
	 */
	public void saveApp(){//local write
		println(fileName);
		if(!"".equals(fileName)){
			sendMsg("Yeah, let's save this one as " + fileName);
			String[] data = new String[9];
			List<String> allPtsStrings = new ArrayList<String>();
			for (Vec2D p : pts)
				allPtsStrings.add(p.toString());
			String allPts = join(allPtsStrings
					.toArray(new String[allPtsStrings.size()]), ';');
			
			List<String> allBoundPtsStrings = new ArrayList<String>();
			for (Vec2D p : boundPts)
				allBoundPtsStrings.add(p.toString());
			String allBoundPts = join(allBoundPtsStrings
					.toArray(new String[allBoundPtsStrings.size()]), ';');
			
			data[0] = allPts;
			data[1] = allBoundPts;
			data[2] = nf(matThick, 0, 0);
			data[3] = nf(depth, 0, 0);
			data[4] = nf(cpLenModA, 0, 0);
			data[5] = nf(cpLenModB, 0, 0);
			data[6] = nf(boundScale, 0, 0);
			data[7] = nf(scaleFactor, 0, 0);
			data[8] = nf(PPI, 0, 0);
			
			saveStrings(fileName, data);
		}else
			sendMsg("We need a file name before we can save it ...");
		
		
	}

	public void load() {
		if (applet)
			loadApplet();
		else
			loadApp();
	}
	/**
	 * Fetches the named file from the web script and rebuilds the design from its reply: entry 0
	 * holds the sites, entry 1 the boundary corners, entries 2 to 8 the seven numbers in save's
	 * order, each with its '<br>' tags stripped.
	 */
	public void loadApplet(){
		
		
		String[] resultsAry;
		if (!"".equals(fileName)) {

			String urlString = "http://www.voronoi-shop.example/myphp.php";

			Pattern MY_PATTERN = Pattern.compile("\\d+.\\d+");
			String s;
			float f;

			// Sites and corners are cleared before the request, so a failed load leaves an empty
			// design.
			pts.clear();
			boundPts.clear();
			resultsAry = loadStrings(urlString + "?type=load&fName="
					+ URLEncoder.encode(fileName, StandardCharsets.UTF_8));
			 
			if (resultsAry != null) {
				for (String line : resultsAry) {
					println(line.replaceAll("<br>",""));
				}
				println(resultsAry[0]);
				println(resultsAry[1]);
				
				println(resultsAry[2].replaceAll("<br>",""));

				sendMsg("Sweet, we loaded you file named " + fileName);
				// Each ';'-separated entry gives x and y as the first two numbers the pattern
				// finds; splitTokens drops empty entries.
				for (String line : Arrays.asList(splitTokens(resultsAry[0].replaceAll("<br>",""), ";"))) {
					Matcher m = MY_PATTERN.matcher(line);
					int i = 0;
					Float[] coords = new Float[2];
					while (m.find()) {
						s = m.group();
						f = parseFloat(s);
						coords[i] = f;
						i++;
					}
					pts.add(new Vec2D(coords[0], coords[1]));
					
				}
				for (String line : Arrays.asList(split(resultsAry[1].replaceAll("<br>",""),';'))) {
					
					Matcher m = MY_PATTERN.matcher(line);
					int i = 0;
					Float[] coords = new Float[2];
					while (m.find()) {
						s = m.group();
						f = parseFloat(s);
						coords[i] = f;
						i++;
					}
					boundPts.add(new Vec2D(coords[0], coords[1]));
					
				}

				// Bound is rebuilt from the loaded corners; orginalBound is left as it was.
				bound = new Polygon2D(boundPts);

				matThick = parseFloat(resultsAry[2].replaceAll("<br>",""));
				controlP5.controller("slidMatThick").setValue(matThick);

				depth = parseFloat(resultsAry[3].replaceAll("<br>",""));
				controlP5.controller("slidDepth").setValue(depth);

				cpLenModA = parseFloat(resultsAry[4].replaceAll("<br>",""));
				controlP5.controller("slidCpLenA").setValue(cpLenModA);
				
				cpLenModB = parseFloat(resultsAry[5].replaceAll("<br>",""));
				controlP5.controller("slidCpLenB").setValue(cpLenModB);
				
				boundScale = parseFloat(resultsAry[6].replaceAll("<br>",""));
				
				scaleFactor = parseFloat(resultsAry[7].replaceAll("<br>",""));
				controlP5.controller("slidScale").setValue(scaleFactor);
				
				// PPI is restored before the rebuild so the saved zoom applies, and the camera
				// returns to its start.
				PPI = parseFloat(resultsAry[8].replaceAll("<br>",""));
				butResetcam();
				
				// Rebuilds and redraws now rather than waiting for the next frame.
				update();
				render();
				drawBound();
				
			} else {
				sendMsg("Oops something is wrong with your file, check you spelling ...");
			}
		} else
			sendMsg("Ummm, what file did you want to load ...");
	}

	/**
	 * Local counterpart of loadApplet: reads the file saveApp wrote and parses the same nine
	 * entries, with no tags to strip.
	 */
	public void loadApp(){
		if (!"".equals(fileName)) {

			Pattern MY_PATTERN = Pattern.compile("\\d+.\\d+");
			String s;
			float f;
			
			pts.clear();
			boundPts.clear();
			
			
			String[] resultsAry = loadStrings(fileName);
			if (resultsAry != null) {
				sendMsg("Sweet, we loaded you file named " + fileName);
				for (String line : Arrays.asList(splitTokens(resultsAry[0], ";"))) {
					Matcher m = MY_PATTERN.matcher(line);
					int i = 0;
					Float[] coords = new Float[2];
					while (m.find()) {
						s = m.group();
						f = parseFloat(s);
						coords[i] = f;
						i++;
					}
					pts.add(new Vec2D(coords[0], coords[1]));
					
				}
				for (String line : Arrays.asList(split(resultsAry[1],
						';'))) {

					Matcher m = MY_PATTERN.matcher(line);
					int i = 0;
					Float[] coords = new Float[2];
					while (m.find()) {
						s = m.group();
						f = parseFloat(s);
						coords[i] = f;
						i++;
					}
					boundPts.add(new Vec2D(coords[0], coords[1]));
					
				}

				bound = new Polygon2D(boundPts);

				matThick = parseFloat(resultsAry[2]);
				controlP5.controller("slidMatThick").setValue(matThick);

				depth = parseFloat(resultsAry[3]);
				controlP5.controller("slidDepth").setValue(depth);

				cpLenModA = parseFloat(resultsAry[4]);
				controlP5.controller("slidCpLenA").setValue(cpLenModA);
				
				cpLenModB = parseFloat(resultsAry[5]);
				controlP5.controller("slidCpLenB").setValue(cpLenModB);
				
				boundScale = parseFloat(resultsAry[6]);
				
				scaleFactor = parseFloat(resultsAry[7]);
				controlP5.controller("slidScale").setValue(scaleFactor);
				
				PPI = parseFloat(resultsAry[8]);
				butResetcam();
				
				update();
				render();
				drawBound();
				
			} else {
				sendMsg("Oops something is wrong with your file, check you spelling ...");
			}
		} else
			sendMsg("Ummm, what file did you want to load ...");
	}

	// ***3D shapes*****
	public class ExtrudedPolygon {
		/**
		 * Triangle mesh of a polygon swept along +z, with the base at offsetH and the top at
		 * offsetH + extrudeH; both constructors build the whole mesh at once.
		 */
		Polygon2D baseShape;
		float extrudeH, offsetH;
		List<Vec2D> baseVecs2D = new ArrayList<Vec2D>();
		List<Vec3D> baseVecs3D = new ArrayList<Vec3D>();
		TriangleMesh mesh = new TriangleMesh();
		Vec3D extrudeVec, offsetVec;
		boolean cap;// end cap

		public ExtrudedPolygon(Polygon2D baseShape, float extrudeH, boolean cap) {
			this.baseShape = baseShape;
			this.extrudeH = extrudeH;
			this.cap = cap;
			offsetH = 0;
			// The polygon's own vertex list, not a copy.
			baseVecs2D = this.baseShape.vertices;
			extrudeVec = new Vec3D(0, 0, this.extrudeH);
			offsetVec = new Vec3D(0, 0, offsetH);
			buildBase();
			extrude();
		}

		public ExtrudedPolygon(Polygon2D baseShape, float extrudeH,
				boolean cap, float offsetH) {
			this.baseShape = baseShape;
			this.extrudeH = extrudeH;
			this.offsetH = offsetH;
			this.cap = cap;
			baseVecs2D = this.baseShape.vertices;
			extrudeVec = new Vec3D(0, 0, this.extrudeH);
			offsetVec = new Vec3D(0, 0, this.offsetH);
			buildBase();
			extrude();
		}

		public void buildBase() {
			for (Vec2D v : baseVecs2D) {
				baseVecs3D.add(new Vec3D(v.x, v.y, 0));
			}

		}

		public void extrude() {
			// Each side from point i to i+1 becomes two triangles, bottom-top-next and
			// next-nextTop-top, with i+1 wrapping to 0 to close the loop; a 4-point base gives 8
			// side triangles.
			for (int i = 0; i < baseVecs3D.size(); i++) {

				int len = baseVecs3D.size();
				// triangle one of two to close shape
				Vec3D nextTop, nextBottom;
				Vec3D thisBottom = baseVecs3D.get(i).add(offsetVec);
				Vec3D thisTop = baseVecs3D.get(i).add(offsetVec)
						.add(extrudeVec);
				nextBottom = baseVecs3D.get((i + 1) % len).add(offsetVec);
				mesh.addFace(thisBottom, thisTop, nextBottom);

				// triangle two of two to close shape
				nextBottom = baseVecs3D.get((i + 1) % len).add(offsetVec);
				nextTop = baseVecs3D.get((i + 1) % len).add(offsetVec).add(
						extrudeVec);
				thisTop = baseVecs3D.get(i).add(offsetVec).add(extrudeVec);
				mesh.addFace(nextBottom, nextTop, thisTop);

			}
			// Caps are fans from the 2D centroid, one top and one bottom triangle per base edge.
			if (cap) {
				Vec2D centriod2D = baseShape.getCentroid();
				Vec3D centriodVec3D = new Vec3D(centriod2D.x, centriod2D.y, 0);
				for (int i = 0; i < baseVecs3D.size(); i++) {

					int len = baseVecs3D.size();
					Vec3D nextTop, nextBottom;

					// top and bottom cap triangles
					Vec3D thisTop = baseVecs3D.get(i).add(offsetVec).add(
							extrudeVec);
					Vec3D thisBottom = baseVecs3D.get(i).add(offsetVec);
					Vec3D centerBottom = centriodVec3D.add(offsetVec);
					Vec3D centerTop = centriodVec3D.add(offsetVec).add(
							extrudeVec);
					nextTop = baseVecs3D.get((i + 1) % len).add(offsetVec).add(
							extrudeVec);
					nextBottom = baseVecs3D.get((i + 1) % len).add(offsetVec);
					mesh.addFace(thisTop, centerTop, nextTop);
					mesh.addFace(thisBottom, centerBottom, nextBottom);

				}
			}
			// Both steps work over the finished mesh, so they run after every face is added.
			mesh.computeVertexNormals();
			mesh.faceOutwards();

		}
	}

	/**
	 * Flat cutting outline of one edge strip: a len-by-depth body with a tab sticking out of each
	 * long side at both ends, notchH tall and 1.5 thicknesses wide, centred on the origin so it
	 * can be drawn at a packed box's centre. At 72 PPI, 1 in deep and 0.204 in stock, the body is
	 * 72 px tall and each tab 14.69 px tall and 22.03 px wide.
	 */
	public class FlatFace {
		Polygon2D flatFace = new Polygon2D();
		float len;
		Vec2D faceH = new Vec2D();
		Vec2D faceW = new Vec2D();
		Vec2D notchH = new Vec2D();
		Vec2D notchW = new Vec2D();

		public FlatFace(float len) {

			this.len = len;
			faceH.set(0, inchToPixel(depth) * drawScale);
			faceW.set(this.len, 0);
			float notchHScale = 1;
			if (!laser)
				notchHScale = .5f;
			// Router strips get tabs of half the thickness.
			notchH.set(0, inchToPixel(matThick * notchHScale) * drawScale);
			notchW.set(inchToPixel(matThick * 1.5f * drawScale), 0);
			build();

			// center is (-len/2, +depth/2): it moves the x span from 0..len to -len/2..len/2 and
			// the body's y span from -depth..0 to -depth/2..depth/2.
			Vec2D halfW = faceW.scale(-.5f);
			Vec2D halfH = faceH.scale(-.5f);
			Vec2D center = halfW.sub(halfH);

			for (Vec2D v : flatFace.vertices) {
				v.set(v.add(center));
			}
			// Laser outlines are grown by the kerf.
			if (laser)
				flatFace.offsetShape(laserKerf);
		}

		/**
		 * Traces 14 points clockwise on screen, starting at the top of the left upper tab, along
		 * the top, down the right end and back along the bottom; with faceW = (len, 0) and faceH =
		 * (0, depth) the top edge between tabs sits at y = -depth and the bottom edge at y = 0,
		 * each tab reaching notchH beyond.
		 */
		public void build() {
			flatFace.add(faceH.add(notchH).invert());
			flatFace.add(notchW.sub(faceH).sub(notchH));
			flatFace.add(notchW.sub(faceH));
			flatFace.add(faceW.sub(notchW).sub(faceH));
			flatFace.add(faceW.sub(notchW).sub(faceH).sub(notchH));
			flatFace.add(faceW.sub(faceH).sub(notchH));
			flatFace.add(faceW.sub(faceH));
			flatFace.add(faceW);
			flatFace.add(faceW.add(notchH));
			flatFace.add(faceW.sub(notchW).add(notchH));
			flatFace.add(faceW.sub(notchW));
			flatFace.add(notchW);
			flatFace.add(notchH.add(notchW));
			flatFace.add(notchH);

		}
	}

	/**
	 * Axis-aligned box that stands for one part while packing: px,py is its top-left, w,h its
	 * size, rotation swaps them, and id indexes the part's outlines in writePDF. The constructor
	 * takes height first.
	 */
	public class MyRect implements Cloneable, Comparable<MyRect> {
		Rect r;
		Polygon2D polyR;
		Vec2D topLeft, bottomRight;
		float w, h;
		/**
		 * Starts just right of the sheet's left edge and above its top, so placement pushes it
		 * down onto the sheet.
		 */
		float px = 10, py = -(rawMatHeight / 2);
		boolean rotation = false, bottomTouching = false,
				rightTouching = false, touching = false;
		int id;

		public MyRect(float h, float w, int id) {
			this.id = id;
			this.w = w;
			this.h = h;
			updateRect();
		}

		//***************************************************
		public void updateRect() {
			setRect();
			setPoly();
		}

		/**
		 * Polygon copy of r, flipped to counter-clockwise when toPolygon2D gives it clockwise.
		 */
		public void setPoly() {
			polyR = r.toPolygon2D();
			if (polyR.isClockwise()) {
				polyR.flipVertexOrder();
			}
		}

		/**
		 * bottomRight starts as the size and is shifted by topLeft, so it ends as the far corner;
		 * px 10, py -9, w 100, h 40 gives (110, 31), or (50, 91) rotated.
		 */
		public void setRect() {
			 topLeft = new Vec2D(px, py);// x,y of rect
			bottomRight = new Vec2D(w, h);// w,h of rect
			if (rotation)
				bottomRight = new Vec2D(h, w);
			bottomRight.addSelf(topLeft);
			r = new Rect(topLeft, bottomRight);
		}

		//**************************************************
		public void translate(float tx, float ty) {
			// Each move rebuilds r and polyR, so they match px,py afterwards.
			px += tx;
			py += ty;
			updateRect();

		}

		public void resetPos() {
			px = 12;
			py = -height;
			updateRect();
		}

		/**
		 * Returns a moved outline without moving this box; the swapped local names cancel out,
		 * giving the same box as setRect at the shifted position.
		 */
		public Polygon2D getCopyTranslated(float tx, float ty) {
			float px_ = px + tx;
			float py_ = py + ty;
			float h_,w_;
			if (rotation) {
				h_ = h;
				w_ = w;
			} else {
				h_ = w;
				w_ = h;
			}

			Vec2D topLeft_ = new Vec2D(px_, py_);
			Vec2D bottomRight_ = new Vec2D(h_, w_);
			bottomRight_.addSelf(topLeft_);
			Rect r_ = new Rect(topLeft_, bottomRight_);

			return r_.toPolygon2D();

		}

		//************************************************
		public Polygon2D getR() {
			// Rebuilds first, so callers see the current position.
			updateRect();
			return polyR;
		}

		public Rect getRect() {
			updateRect();
			return r;
		}

		public Vec2D getCent() {
			return r.getCentroid();
		}

		/**
		 * Puts wider boxes first: the second comparison runs only on equal widths and then gives
		 * 0. Widths come from the last built r, so rotation changes them; 80 sorts before 50.
		 */
		public int compareTo(MyRect r) {
			Float w = new Float(this.r.width);
			Float w2 = new Float(r.r.width);

			int result = w2.compareTo(w);
			return result != 0 ? result : w.compareTo(w2);
		}

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	/**
	 * Places parts one by one on a rawMatWidth by rawMatHeight sheet in the order and rotations of
	 * a PackingOrder, then scores the result; the constructor does both. rects holds the caller's
	 * MyRect objects, so packing moves them.
	 */
	public class PackedRects {
		List<MyRect> rects = new ArrayList<MyRect>();
		List<Vec2D> rayVecs = new ArrayList<Vec2D>();
		List<Ray2D> rays = new ArrayList<Ray2D>();
		List<Float> rayLen = new ArrayList<Float>();
		Vec2D boundingTopLeft, boundingBottomRight;
		Rect boundBox;
		boolean tmp;
		/**
		 * Last reason brPlacment stopped early: 1 too many passes, 2 repeated corner, 3 past the
		 * bottom, 4 past the right; stays 0 if none.
		 */
		int kluge = 0;
		PackingOrder order;
		/**
		 * Pass count used for each part, in placement order.
		 */
		List brcntList = new ArrayList();

		int brcnt;

		float fitness = 0;
		float heightFit, areaFitness, boundW, boundH;

		public PackedRects(List<MyRect> r, PackingOrder order) {
			this.order = order;
			this.rects.addAll(r);
			pack();
			evaluateFitness();
		}

		/**
		 * heightFit is the smallest py. Rays along the top of the sheet measure the first y each
		 * hits, or height when none. Both scores are fractions of height, averaged and scaled to
		 * 0-100. A design with no parts keeps fitness 0.
		 */
		public void evaluateFitness() {
			if (rects.isEmpty())
				return;
			float areaSum = 0;
			List hits;
			List<Float> heights = new ArrayList<Float>();
			for (MyRect r : rects) {
				heights.add(r.py);
			}
			Collections.sort(heights);
			heightFit = heights.get(0);
			Line2D left = getEdgeOfRect(boundBox, 0);
			// Splits the top edge into points 10 px apart; each starts a ray along the edge's
			// normal into the sheet.
			Line2D.splitIntoSegments(left.a, left.b, 10, rayVecs, true);
			for (Vec2D p : rayVecs) {// create rays along the top edge of the bound box
				Ray2D rTmp = new Ray2D(p, left.getNormal());
				rays.add(rTmp);

				hits = new ArrayList();

				for (MyRect r : rects) {
					float rayMint = 0, rayMaxt = height;

					// Each box gives the y where the ray hits it within [0, height], or height
					// when missed; after sorting, the smallest is kept.
					if (r.r.intersectsRay(rTmp, rayMint, rayMaxt) != null) {
						hits.add(r.r.intersectsRay(rTmp, rayMint, rayMaxt).y);
					} else
						hits.add((float) height);
				}
				Collections.sort(hits);
				rayLen.add((Float) hits.get(0));
				areaSum += (Float) hits.get(0);

			}
			// Mean first-hit depth as a fraction of height; higher means the parts sit lower.
			areaFitness = areaSum / (rayVecs.size() * height);

			// Height 800, top part at py 400 and rays averaging 600 give (0.5 + 0.75) / 2 * 100 =
			// 62.5.
			fitness = ((heightFit / height) + areaFitness) / 2 * 100;
			// overlapping rects invalidate the packing
			for (MyRect r : rects) {
				for (MyRect r2 : rects) {
					if (!r.equals(r2)) {
						if (r.getRect().intersectsRect(r2.getRect())) {
							fitness = 0;
							print("reject");
						}
					}
				}
			}

		}

		public float getFitness() {
			return fitness;
		}

		public float getHeightFit() {
			return heightFit;
		}

		public PackingOrder getPackingOrder() {
			return order;
		}

		public void pack() {
			boundingTopLeft = new Vec2D(0, 0);
			// Sheet box at 72 pixels per inch after drawScale; 24 x 18 in gives 1728 x 1296.
			boundW = inchToPixel(rawMatWidth) * drawScale;
			boundH = inchToPixel(rawMatHeight) * drawScale;
			boundingBottomRight = new Vec2D(boundW, boundH);
			boundBox = new Rect(boundingTopLeft, boundingBottomRight);
			for (int i = 0; i < rects.size(); i++) {// loop through
				recursionKlugeCount = 0;
				recursionKlugeX = 0;
				recursionKlugeY = 0;
				// Position i of the order names which box goes next and whether it turns; i is
				// also passed on so touching checks only boxes placed before it.
				int idx = order.order.get(i)[0];
				int rot = order.order.get(i)[1];
				brcnt = 0;
				brPlacment(rects.get(idx), i, rot);
				brcntList.add(brcnt);
			}
		}

		/**
		 * Moves one part until it rests against the sheet's bottom or right edge or an earlier
		 * part. It probes 5 px down and 5 px right, and stops if both touch. Otherwise it backs
		 * off 5 px each way, steps down 1 px at a time until touching, backs up 5 px, steps right
		 * until touching, backs off 5 px and tries again. It gives up after 10 passes, when the
		 * same corner repeats more than twice, or past the sheet, leaving the part where it
		 * stands.
		 */
		public void brPlacment(MyRect r, int order, int rot) {
			if (brcnt > 10) {
				println("BARf");
				kluge = 1;
				return;
			}
			float tx = 1, ty = 1;
			float bigStep = 5;
			boolean touchingUp, touchingRight;
			brcnt++;
			// A gene of 1 turns the part, and the change stays on the shared MyRect.
			if (rot == 1) {
				r.rotation = true;
				r.updateRect();
			}
			// A pass ending on the same rounded corner as the last adds a repeat; more than two
			// repeats stop placement.
			if (recursionKlugeX == round(r.bottomRight.x)
					&& recursionKlugeY == round(r.bottomRight.y))
				recursionKlugeCount++;
			if (recursionKlugeCount > 2) {
				kluge = 2;
				return;
			} else {
				recursionKlugeX = round(r.bottomRight.x);
				recursionKlugeY = round(r.bottomRight.y);
			}
			r.translate(0, bigStep);
			// check if touching
			touchingUp = checkForTouching(r, order);
			r.translate(0, -bigStep);
			r.translate(bigStep, 0);
			touchingRight = checkForTouching(r, order);
			r.translate(-bigStep, 0);

			if (touchingUp && touchingRight) {
				return;
			}

			r.translate(-bigStep, -bigStep);
			while (!checkForTouching(r, order)) {
				r.translate(0, ty);
				if (r.py > inchToPixel(rawMatHeight) * drawScale) {
					kluge = 3;
					println("Kluge3");
					return;
				}

			}

			r.translate(0, -bigStep);

			while (!checkForTouching(r, order)) {
				r.translate(tx, 0);
				if (r.px > inchToPixel(rawMatWidth) * drawScale) {
					kluge = 4;
					println("Kluge4");
					return;
				}

			}
			r.translate(-bigStep, 0);
			brPlacment(r, order, rot);
		}

		/**
		 * A part touches when its outline crosses the sheet's bottom or right edge, or its box
		 * meets the box of any part placed at an earlier position in the order; the top and left
		 * edges are not tested.
		 */
		public boolean checkForTouching(MyRect r, int roder) {
			boolean touching = false;
			MyRect rc;
			Polygon2D poly = r.getR();

			if (polygonIntersectLine(poly, getEdgeOfRect(boundBox, 2)))
				touching = true;

			if (polygonIntersectLine(poly, getEdgeOfRect(boundBox, 1)))
				touching = true;

			Rect r_ = r.getRect();

			if (roder > 0) {
				for (int i = 0; i < roder; i++) {
					int idx = order.order.get(i)[0];
					rc = rects.get(idx);
					if (r_.intersectsRect(rc.getRect())) {
						touching = true;
					}
				}
				return touching;
			} else
				return touching;
		}
	}

	/**
	 * Packing genome: one [part index, rotation bit] pair per part, in placement order.
	 */
	public class PackingOrder {
		List<int[]> order = new ArrayList<int[]>();

		int len;

		/**
		 * With rand false the order is 0..n-1 unrotated. With rand true a random sub-range is
		 * shuffled and each rotation bit flips with chance 0.5; n 6 might shuffle positions 1 to
		 * 3.
		 */
		PackingOrder(int n, boolean rand) {
			len = n;
			for (int i = 0; i < len; i++) {
				int[] tmp = { i, 0 };
				order.add(tmp);
			}
			if (rand) {
				int max = (order.size() - 1);
				int i1 = PApplet.parseInt(random(0, max));
				int i2 = PApplet.parseInt(random(i1 + 1, max));

				// subList is a view, so shuffling it reorders order itself.
				Collections.shuffle(order.subList(i1, i2));
				mutate(.5f);

			}
		}

		/**
		 * Keeps the given gene arrays themselves, so the new order shares them with its source and
		 * mutating one flips bits in both.
		 */
		PackingOrder(int n, List<int[]> orderIn) {
			len = n;
			order.addAll(orderIn);
		}

		public List<int[]> getOrder() {
			return order;
		}

		public int[] getGene(int i) {
			return order.get(i);
		}

		/**
		 * Each gene's rotation bit flips with probability rate; part indices stay.
		 */
		public void mutate(float rate) {

			for (int[] i : order) {
				if (random(1) < rate)
					i[1] = (i[1] == 0 ? 1 : 0);

			}
		}

		/**
		 * Order crossover: the child starts with a slice of this parent, then takes the other
		 * parent's genes whose part index is not yet present, in that parent's order. This
		 * [2,0,3,1], other [1,3,0,2] and a slice from 1 of length 2 give [0,3] then [1,2], so
		 * [0,3,1,2].
		 */
		public PackingOrder mate(PackingOrder p) {
			List<int[]> childOrderLeft = new ArrayList<int[]>();
			boolean pass = false;
			int i1 = PApplet.parseInt(random(len));
			int i2 = PApplet.parseInt(random(1, (len - i1)));

			// will add this sub list of parent 1 then add the excluded members
			// of parent 2
			childOrderLeft.addAll(order.subList(i1, i1 + i2));
			for (int[] i : p.order) {
				pass = false;
				for (int[] c : childOrderLeft) {
					if (i[0] == c[0])
						pass = true;
				}
				if (pass == false)
					childOrderLeft.add(i);

			}
			return new PackingOrder(len, childOrderLeft);
		}

	}

	/**
	 * Sends one file to the upload script as a multipart/form-data POST over HttpURLConnection.
	 * UploadBinaryData must come first; GetServerFeedback and GetResponseCode read the connection
	 * it opened on the same object.
	 */
	class DataUpload {
		String FIELD_NAME;
		private static final String SCRIPT_NAME = "Upload.php";
		private static final String BASE_URL = "http://www.voronoi-shop.example";
		private String boundary;
		private String uploadURL;
		private HttpURLConnection connection;
		private DataOutputStream output;

		DataUpload() {
			// The form field name is the sketch's file name at the time the uploader is made.
			FIELD_NAME = fileName;
			// Separator between parts; the time suffix makes it differ between uploads.
			boundary = "-----DataUploadClass-----ExampleSoft-----"
					+ System.currentTimeMillis();
			uploadURL = BASE_URL + "/" + SCRIPT_NAME;
		}

		/**
		 * Returns false when the request could not be opened or the write failed; the stream is
		 * closed either way, and the reply is read separately.
		 */
		public boolean UploadBinaryData(String destFilename, String mimeType,
				byte[] data) {
			try {
				if (!StartPOSTRequest(destFilename, mimeType))
					return false;
				// Write the data
				output.write(data, 0, data.length);
				// The closing boundary follows the raw bytes; the server finds the end of the part
				// by it.
				EndPOSTRequest();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (output != null)
					try {
						output.close();
					} catch (IOException ex) {
					}
			}
			return true;
		}

		/**
		 * Reads the whole reply body, adding a newline after each line; null when no request was
		 * made or reading failed, which writePDF treats as a failed upload.
		 */
		public String GetServerFeedback() {
			if (connection == null)
				return null;
			String response = null;
			BufferedReader reader = null;
			StringBuffer content = new StringBuffer();
			try {
				// Read the server response line by line
				reader = new BufferedReader(new InputStreamReader(connection
						.getInputStream()));
				String line = null;
				do {
					line = reader.readLine();
					if (line != null)
						content.append(line + "\n");
				} while (line != null);
				response = content.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException ex) {
					}
			}
			return response;
		}

		/**
		 * -1 when no request was made or the code could not be read.
		 */
		public int GetResponseCode() {
			if (connection == null)
				return -1;
			int code = -1;
			try {
				code = connection.getResponseCode();
			} catch (IOException e) {
			}
			return code;
		}

		/**
		 * Opens the POST and writes the part headers: boundary line, Content-Disposition with
		 * field and file name, Content-Type, transfer encoding, then the blank line that ends
		 * them.
		 */
		private boolean StartPOSTRequest(String filename, String mimeType) {
			try {
				// here we create a POST connection
				connection = (HttpURLConnection) new URL(uploadURL)
						.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				// And start to write the data
				output = new DataOutputStream(connection.getOutputStream());
				output.writeBytes("--" + boundary + "\r\n");
				output.writeBytes("Content-Disposition: form-data; name=\""
						+ FIELD_NAME + "\"; " + "filename=\"" + filename
						+ "\"\r\n");
				output.writeBytes("Content-Type: " + mimeType + "\r\n");
				output.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
				output.writeBytes("\r\n");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		private boolean EndPOSTRequest() {
			try {
				// After writing the data, we have to write the footer
				output.writeBytes("\r\n--" + boundary + "--\r\n\r\n");
				output.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * One corner of the graph with what its joint needs: the lines to its neighbours in graph
	 * order, the angle between each line and the next, and one inner bar per line marking where
	 * that line's strip ends.
	 */
	public class Vert {
		public int ack = 1;

		Vec2D v;
		List<Line2D> linesOfV = new ArrayList<Line2D>();
		Set<innerVertexEdge> innerVertexEdges = new LinkedHashSet<innerVertexEdge>();
		List<Float> innerThetas = new ArrayList<Float>();
		List<Float> distances = new ArrayList<Float>();

		public Vert(Vec2D v) {
			innerVertexEdges.clear();
			linesOfV.clear();
			this.v = v;
			for (Edge e : graph.getEdgesForVertex(v)) {
				ReadonlyVec2D vOtherEnd;
				// The near end of the edge is v itself, so the farther end is the neighbour.
				if (v.distanceTo(e.a) > v.distanceTo(e.b))
					vOtherEnd = e.a;
				else
					vOtherEnd = e.b;
				linesOfV.add(new Line2D(v, vOtherEnd.copy()));

			}
			// Distances must exist before the loop below reads them.
			getDistanceFromV();
			for (int i = 0; i < linesOfV.size(); i++) {
				Line2D l0 = linesOfV.get(i);
				float d1 = distances.get(i);
				// For a three-line corner, index i+2 wraps to i-1, so the two angles on either
				// side of line i are compared and the strip stops at the larger setback; with two
				// lines both indices are i.
				float d2 = distances.get((i + 2) % linesOfV.size());
				float longestDistance = d1 > d2 ? d1 : d2;
				innerVertexEdges.add(new innerVertexEdge(v, l0,
						longestDistance));
			}
		}

		/**
		 * For each angle between consecutive lines the setback is (half the thickness + half the
		 * notch gap) / tan(angle / 2) in pixels, floored at 0; 0.204 in stock at 72 PPI with 120
		 * degrees gives (7.344 + 3.672) / 1.732, about 6.36 px.
		 */
		public void getDistanceFromV() {
			Vec2D l0, l1;
			for (int i = 0; i < linesOfV.size(); i++) {
				l0 = linesOfV.get(i).getDirection();
				l1 = linesOfV.get((i + 1) % linesOfV.size()).getDirection();
				float atb = l0.angleBetween(l1);
				innerThetas.add(atb);

				float dist = ((inchToPixel(matThick) / 2) + (inchToPixel(minNotchSpace) / 2))
						/ tan(atb / 2);

				if (dist < 0)
					dist = 0;
				distances.add(dist);

			}

		}

		/**
		 * True when the two corners hold an equal line.
		 */
		public boolean isJoinedTo(Vert vert) {

			for (Line2D el : vert.linesOfV) {
				for (Line2D l : linesOfV) {
					if (el.equals(l))
						return true;
				}
			}

			return false;
		}

		/**
		 * Returns the bar for l in screen coordinates by adding v to its relative ends; empty when
		 * l is not one of this corner's lines.
		 */
		public List<Vec2D> getInnerVertexEdgesForLine(Line2D l) {
			List<Vec2D> innerVertexPoints = new ArrayList<Vec2D>();
			for (Line2D el : linesOfV) {
				if (l.equals(el)) {
					for (innerVertexEdge ive : innerVertexEdges) {
						if (ive.l.equals(el)) {
							innerVertexPoints.add(ive.a.add(v));
							innerVertexPoints.add(ive.b.add(v));
						}

					}
				}
			}
			return innerVertexPoints;
		}

		/**
		 * Collects this corner's bar for each shared line and the other corner's bar, ordered so
		 * the end nearer this bar's b point comes first.
		 */
		public List<Vec2D> getInnerVertexEdgesForJoin(Vert vert) {
			List<Vec2D> innerVertexPoints = new ArrayList<Vec2D>();
			for (Line2D el : vert.linesOfV) {
				for (Line2D l : linesOfV) {
					if (el.equals(l)) {
						for (innerVertexEdge ive : innerVertexEdges) {
							if (ive.l.equals(l)) {
								innerVertexPoints.add(ive.a.add(v));
								innerVertexPoints.add(ive.b.add(v));
							}
							for (innerVertexEdge eive : vert.innerVertexEdges) {
								if (eive.l.equals(l)) {
									Vec2D a = ive.b.add(v);
									Vec2D b = eive.a.add(vert.v);
									Vec2D c = eive.b.add(vert.v);
									if (a.distanceTo(b) < a.distanceTo(c)) {
										innerVertexPoints.add(eive.a
												.add(vert.v));
										innerVertexPoints.add(eive.b
												.add(vert.v));
									} else {
										innerVertexPoints.add(eive.b
												.add(vert.v));
										innerVertexPoints.add(eive.a
												.add(vert.v));
									}
								}
							}
						}
					}
				}
			}
			return innerVertexPoints;
		}

		/**
		 * Uses the widened getLine_ form, so bars whose widened lines cross count as intersecting.
		 */
		public boolean hasIntersections() {
			for (innerVertexEdge ivt : innerVertexEdges) {

				Line2D localIve = ivt.getLine_();
				for (innerVertexEdge ive : innerVertexEdges) {
					if (localIve.intersectLine(ive.getLine_()).getType() == Line2D.LineIntersection.Type.INTERSECTING)
						return true;
				}
			}
			return false;
		}

		/**
		 * Each bar moves 0.1 px further from the corner for every widened bar it is found
		 * crossing.
		 */
		public void updateInnerVertexEdge() {

			for (innerVertexEdge ivt : innerVertexEdges) {

				Line2D ivtLine = ivt.getLine_();
				for (innerVertexEdge ive : innerVertexEdges) {
					if (ivtLine.intersectLine(ive.getLine_()).getType() == Line2D.LineIntersection.Type.INTERSECTING)
						ive.incDist();
				}
			}

		}

		public void display() {

			for (innerVertexEdge ive : innerVertexEdges)
				ive.drawEdge();
		}

	}

	/**
	 * Cross bar one thickness long, centred on a line at distance dist from its corner and stored
	 * relative to the corner v; a and b are its ends.
	 */
	public class innerVertexEdge {
		float dist = 0;
		float distInc = .1f;
		Line2D l;
		Vec2D v, offset, addOffset, pos, a, b;
		boolean intersecting = true;

		public innerVertexEdge(Vec2D v, Line2D l, float d) {
			this.l = l;
			this.v = v;
			dist = d;
			// offset and addOffset are the same half-thickness normal: one sets the bar's half
			// length, the other widens getLine_ by as much at each end; 0.204 in at 72 PPI gives a
			// 14.69 px bar and a 29.38 px widened line.
			offset = l.getNormal().normalize()
					.scale(inchToPixel(matThick) / 2);
			addOffset = l.getNormal().normalize()
					.scale(inchToPixel(matThick) / 2);

			pos = l.getDirection().normalize().scale(dist);
			a = pos.add(offset);
			b = pos.sub(offset);
		}

		public void drawEdge() {
			pushMatrix();
			gfx.translate(v);
			stroke(0, 0, 255);
			gfx.line(new Line2D(a, b));
			popMatrix();
		}

		public Line2D getLine() {
			return new Line2D(a, b);
		}

		public Line2D getLine_() {
			return new Line2D(a.add(addOffset), b.sub(addOffset));
		}

		/**
		 * Moves the bar 0.1 px further out, keeping its length.
		 */
		public void incDist() {
			dist += distInc;
			pos = l.getDirection().normalize().scale(dist);
			a = pos.add(offset);
			b = pos.sub(offset);
		}
	}

	/**
	 * Flat plate for one corner: a notch rectangle beyond each inner bar and an outline, outter,
	 * made of one curve between the ends of neighbouring notches. update extrudes the outline
	 * twice, as a plate above the strips and one below.
	 */
	public class VertexJoint {

		Vert V;

		List<Polygon2D> tabs = new ArrayList<Polygon2D>();
		List<Vec2D[]> outterPointsSets = new ArrayList<Vec2D[]>();
		Set<Vec2D> allOutterPoihts = new LinkedHashSet<Vec2D>();
		boolean[] flipped = new boolean[4];
		Polygon2D outter = new Polygon2D();
		float innerR, outterR;
		float toler = 0;
		float notchW = 0;
		/**
		 * Notch depth in inches; the notch width growth is 0.
		 */
		float notchH = matThick * 1.5f;
		/**
		 * Extra margin in inches between the notches and the outline.
		 */
		float outterWidthOffset = matThick / 2, outterHeightOffset = matThick / 2;

		public VertexJoint(Vert v) {
			V = v;
			flipped[0] = false;
			flipped[1] = false;
			flipped[2] = false;
			buildJoint();
		}

		/**
		 * Outline moved so its bounding-box centre is at the origin, then scaled by drawScale for
		 * the PDFs; subtracting V.v from vertex and centre cancels, so each point is vertex minus
		 * centre: centre (510,300) and vertex (520,290) give (10,-10).
		 */
		public Polygon2D getOutter() {
			Polygon2D ret = new Polygon2D();

			Vec2D centroid = outter.getBounds().getCentroid();
			centroid = centroid.sub(V.v);

			for (Vec2D v0 : outter.vertices) {
				v0 = v0.sub(V.v);
				ret.add(v0.sub(centroid));
			}
			ret.scale(drawScale);

			return ret;
		}

		/**
		 * Mirror of getOutter: getReflected with axis (0,1) negates x, so (10,-10) becomes
		 * (-10,-10), and centring uses the mirrored outline's own box.
		 */
		public Polygon2D getOutterReflectd() {
			Polygon2D ret 	= new Polygon2D();
			Polygon2D refPoly = new Polygon2D();
			Vec2D axis = new Vec2D(0, 1);
			for (Vec2D v : outter.vertices) {
				refPoly.add(v.getReflected(axis));
			}
			Vec2D centroid = refPoly.getBounds().getCentroid();
			centroid = centroid.sub(V.v);

			for (Vec2D v : refPoly.vertices) {
				v = v.sub(V.v);
				ret.add(v.sub(centroid));
			}
			ret.scale(drawScale);

			return ret;
		}

		/**
		 * Notches are centred on the outline's box rather than their own, so they keep their place
		 * inside getOutter's outline.
		 */
		public List<Polygon2D> getTabs() {
			List<Polygon2D> ret = new ArrayList<Polygon2D>();

			Vec2D centroid = outter.getBounds().getCentroid();
			centroid = centroid.sub(V.v);

			for (Polygon2D poly : tabs) {
				Polygon2D tmp = new Polygon2D();
				for (Vec2D v : poly.vertices) {

					tmp.add(v.sub(V.v).sub(centroid));

				}
				ret.add(tmp.scale(drawScale));
			}

			return ret;
		}

		/**
		 * Each notch is centred first and then mirrored; mirroring about x = 0 keeps a centred box
		 * centred, so this lines up with getOutterReflectd.
		 */
		public List<Polygon2D> getTabsReflectd() {
			List<Polygon2D> ret = new ArrayList<Polygon2D>();

			Vec2D axis = new Vec2D(0, 1);
			Vec2D centroid = outter.getBounds().getCentroid();
			centroid = centroid.sub(V.v);

			for (Polygon2D poly : tabs) {
				Polygon2D tmp = new Polygon2D();
				for (Vec2D v : poly.vertices) {

					tmp.add(v.sub(V.v).sub(centroid).getReflected(axis));
				}
				ret.add(tmp.scale(drawScale));
			}

			return ret;
		}

		public Rect getBoundingRect() {
			return getOutter().getBounds();
		}

		/**
		 * Draws each notch and the outline in screen space; the outline is turned clockwise before
		 * drawing and is drawn once per notch.
		 */
		public void renderJoint() {

			for (Polygon2D poly : tabs) {
				noFill();
				stroke(blue);
				gfx.polygon2D(poly);
				if (!outter.isClockwise()) {
					outter.flipVertexOrder();
				}
				gfx.polygon2D(outter);

			}
		}

		/**
		 * Three steps: one notch rectangle and one outer point pair per inner bar, a reorder of
		 * pairs at three-bar corners whose joining chords cross, then a Bezier curve from the end
		 * of each pair to the start of the next, sampled into outter.
		 */
		public void buildJoint() {

			for (innerVertexEdge ive : V.innerVertexEdges) {
				Line2D coreLine = ive.getLine().copy();// copy of the inner
														// edge that notches
														// are built from
				Vec2D dir = coreLine.getDirection();
				Line2D offsetLine;
				if (laser)
					coreLine.offsetAndGrowBy(laserKerf, -laserKerf, dir);
				if (laser)
					offsetLine = coreLine.offsetAndGrowBy(inchToPixel(notchH)
							+ laserKerf, inchToPixel(notchW), dir);
				else
					offsetLine = coreLine.offsetAndGrowBy(
							inchToPixel(notchH), inchToPixel(notchW), dir);
				// The line math runs relative to the corner; adding V.v moves the notch into
				// screen coordinates.
				offsetLine.set(offsetLine.a.add(V.v), offsetLine.b.add(V.v));
				Vec2D t0, t1, t2, t3;
				t0 = offsetLine.a;
				t1 = offsetLine.b;
				// t2 and t3 step back from the offset line by the notch depth along its inverted
				// normal.
				t2 = t1.add(offsetLine.getNormal().normalize().getInverted()
						.scale(inchToPixel(notchH)));
				t3 = t0.add(offsetLine.getNormal().normalize().getInverted()
						.scale(inchToPixel(notchH)));
				Polygon2D notchPice = new Polygon2D(new Vec2D[] { t0, t1, t2, t3 });
				tabs.add(notchPice);

				// The outline's anchor points sit outterHeightOffset further out and
				// outterWidthOffset wider than the notch, in inches turned to pixels.
				Line2D outterLine = ive.getLine().copy().offsetAndGrowBy(
						inchToPixel(notchH)
								+ inchToPixel(outterHeightOffset),
						inchToPixel(notchW) + inchToPixel(outterWidthOffset),
						dir);
				outterLine.set(outterLine.a.add(V.v), outterLine.b.add(V.v));
				outterPointsSets
						.add(new Vec2D[] { outterLine.a, outterLine.b });
			}

			int sets = outterPointsSets.size();

			// Only three-bar corners are checked: when a chord joining neighbouring pairs crosses
			// another, one pair's ends are swapped and flipped marks it for the control points
			// below.
			if (outterPointsSets.size() == 3) {
				Line2D line0 = new Line2D(outterPointsSets.get(0)[1],
						outterPointsSets.get(1)[0]);
				Line2D line1 = new Line2D(outterPointsSets.get(1)[1],
						outterPointsSets.get(2)[0]);
				Line2D line2 = new Line2D(outterPointsSets.get(2)[1],
						outterPointsSets.get(0)[0]);
				Line2D.LineIntersection sect;
				sect = line0.intersectLine(line1);
				Line2D.LineIntersection sect2 = line2.intersectLine(line1);
				Line2D.LineIntersection sect3 = line2.intersectLine(line0);

				if (sect.getType() == Line2D.LineIntersection.Type.INTERSECTING) {
					int i = 0;
					Vec2D[] tmp = new Vec2D[2];
					tmp[0] = outterPointsSets.get(i)[1];
					tmp[1] = outterPointsSets.get(i)[0];
					outterPointsSets.set(i, tmp);
					flipped[i] = true;
				}
				if (sect2.getType() == Line2D.LineIntersection.Type.INTERSECTING) {
					int i = 1;
					Vec2D[] tmp = new Vec2D[2];
					tmp[0] = outterPointsSets.get(i)[1];
					tmp[1] = outterPointsSets.get(i)[0];
					outterPointsSets.set(i, tmp);
					flipped[i] = true;
				}
				if (sect3.getType() == Line2D.LineIntersection.Type.INTERSECTING) {
					int i = 2;
					Vec2D[] tmp = new Vec2D[2];
					tmp[0] = outterPointsSets.get(i)[1];
					tmp[1] = outterPointsSets.get(i)[0];
					outterPointsSets.set(i, tmp);
					flipped[i] = true;
				}
			}

			for (int i = 0; i < outterPointsSets.size(); i++) {
				// len is how far each control point sits from its end point: cpLenModA
				// thicknesses, or cpLenModB for the longer gap at a two-bar corner; 0.204 in at 72
				// PPI times 4 is about 58.75 px.
				float modA = cpLenModA, modB = cpLenModB, len;

				// curve from the end of this tab to the start of the next one
				float ax1 = outterPointsSets.get(i)[1].x;
				float ay1 = outterPointsSets.get(i)[1].y;
				float ax2 = outterPointsSets.get((i + 1) % sets)[0].x;
				float ay2 = outterPointsSets.get((i + 1) % sets)[0].y;
				float cx1, cy1, cx2, cy2;

				// At a two-bar corner, a is this gap and b the other one, since i+2 wraps back to
				// i, so the longer gap gets the modB length.
				if (outterPointsSets.size() == 2) {

					Vec2D a0 = new Vec2D(ax1, ay1);
					Vec2D a1 = new Vec2D(ax2, ay2);
					Line2D a = new Line2D(a0, a1);
					Vec2D a2 = new Vec2D(outterPointsSets
							.get((i + 1) % sets)[1].x,
							outterPointsSets.get((i + 1) % sets)[1].y);
					Vec2D a3 = new Vec2D(outterPointsSets
							.get((i + 2) % sets)[0].x,
							outterPointsSets.get((i + 2) % sets)[0].y);
					Line2D b = new Line2D(a2, a3);

					float len0 = a.getLength();
					float len1 = b.getLength();

					if (len0 > len1) {
						len = inchToPixel(matThick) * modB;
					} else
						len = inchToPixel(matThick) * modA;

				} else {
					len = inchToPixel(matThick) * modA;
				}

				Line2D ctrl0 = new Line2D(outterPointsSets.get(i)[0],
						outterPointsSets.get(i)[1]);
				Line2D ctrl1 = new Line2D(
						outterPointsSets.get((i + 1) % sets)[0],
						outterPointsSets.get((i + 1) % sets)[1]);
				Vec2D vec0 = ctrl0.getNormal().normalizeTo(len);
				Vec2D vec1 = ctrl1.getNormal().normalizeTo(len);
				// invert() flips vec0 and vec1 in place
				Vec2D ctrlPt0 = outterPointsSets.get(i)[1].add(vec0.invert());
				Vec2D ctrlPt1 = outterPointsSets.get((i + 1) % sets)[0]
						.add(vec1.invert());

				// vec0 and vec1 were already negated by invert, so subtracting them puts a flipped
				// pair's control points on the other side.
				if (flipped[i]) {

					ctrlPt0 = outterPointsSets.get(i)[1].sub(vec0);
					ctrlPt1 = outterPointsSets.get((i + 1) % sets)[0].sub(vec1);
				}

				cx1 = ctrlPt0.x;
				cy1 = ctrlPt0.y;
				cx2 = ctrlPt1.x;
				cy2 = ctrlPt1.y;

				// 25 steps give 26 samples per curve with t from 0 to 1 inclusive, so a three-bar
				// corner yields 78 outline points.
				int steps = 25;

				Vec2D p;
				for (int j = 0; j <= steps; j++) {
					float t = j / parseFloat(steps);
					float x = bezierPoint(ax1, cx1, cx2, ax2, t);
					float y = bezierPoint(ay1, cy1, cy2, ay2, t);
					p = new Vec2D(x, y);

					allOutterPoihts.add(p);
					outter.add(p);
				}
			}

			// swap vertex pairs when the outline crosses itself
			if (outter.vertices.size() > 4) {
				Line2D.LineIntersection sect4 = new Line2D(outter.vertices
						.get(1), outter.vertices.get(2)).intersectLine(
						new Line2D(outter.vertices.get(3),
								outter.vertices.get(4)));
				// Swapping the first three vertex pairs reverses each of those pairs.
				if (sect4.getType() == Line2D.LineIntersection.Type.INTERSECTING) {

					Collections.swap(outter.vertices, 0, 1);
					Collections.swap(outter.vertices, 2, 3);
					Collections.swap(outter.vertices, 4, 5);

				}

			}

		}
	}

	/**
	 * Makes one four-point Face per graph edge from the inner bars at its two corners: the bar at
	 * a in stored order, then the bar at b ordered so its end nearer the second a point comes
	 * next, which walks the four corners around the quad. Each edge end needs a Vert holding a bar
	 * for the edge, so verts must be built first.
	 */
	public void buildPolyEdge() {
		for (Edge edge : graph.edges) {
			List<Vec2D> facePoints = new ArrayList<Vec2D>();
			List<Vec2D> aPoints = new ArrayList<Vec2D>();
			List<Vec2D> bPoints = new ArrayList<Vec2D>();
			Set<Vec2D> vert_a = new HashSet<Vec2D>();
			for (Vert vert : verts) {
				if (edge.a.equals(vert.v))
					aPoints = vert.getInnerVertexEdgesForLine(new Line2D(
							edge.a.copy(), edge.b.copy()));
				if (edge.b.equals(vert.v))
					bPoints = vert.getInnerVertexEdgesForLine(new Line2D(
							edge.a.copy(), edge.b.copy()));

			}
			facePoints.add(aPoints.get(0));
			facePoints.add(aPoints.get(1));

			ReadonlyVec2D a = bPoints.get(0);
			ReadonlyVec2D b = bPoints.get(1);
			if (aPoints.get(1).distanceTo(a) < aPoints.get(1).distanceTo(b)) {
				facePoints.add(bPoints.get(0));
				facePoints.add(bPoints.get(1));
			} else {
				facePoints.add(bPoints.get(1));
				facePoints.add(bPoints.get(0));
			}

			Face f = new Face(facePoints);
			faces.add(f);
		}

		for (Face f : faces)
			f.checkFace();
	}

	/**
	 * Undirected edge: equals ignores end order and hashCode adds the end hashes, so (a,b) and
	 * (b,a) match in a HashSet.
	 */
	public class Edge {
		public final ReadonlyVec2D a, b;

		public Edge(ReadonlyVec2D a, ReadonlyVec2D b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof Edge) {
				Edge e = (Edge) o;
				if ((a.equals(e.a) && b.equals(e.b))
						|| (a.equals(e.b) && b.equals(e.a)))
					return true;
			}
			return false;
		}

		/**
		 * Points from start toward the other end: b - a, reversed in place when start is b.
		 */
		public Vec2D getDirectionFrom(ReadonlyVec2D start) {
			Vec2D dir = b.sub(a);
			if (start.equals(b)) {
				dir.invert();
			}
			return dir;
		}

		public ReadonlyVec2D getOtherEndFor(ReadonlyVec2D e) {
			return e.equals(a) ? b : a;
		}

		@Override
		public int hashCode() {
			return a.hashCode() + b.hashCode();
		}

		@Override
		public String toString() {
			return a.toString() + " <-> " + b.toString();
		}
	}

	public class Face {
		Polygon2D face;
		List<Vec2D> basePoints = new ArrayList<Vec2D>();

		public Face(List<Vec2D> points) {
			basePoints = points;
			face = new Polygon2D(basePoints);
		}

		public void render() {
			gfx.polygon2D(face);
		}

		public void checkFace() {
			boolean intersects;
			Vec2D a = face.vertices.get(0);
			Vec2D b = face.vertices.get(1);
			Vec2D c = face.vertices.get(2);
			Vec2D d = face.vertices.get(3);
			Line2D l0, l1, l2, l3;
			l0 = new Line2D(a, c);
			Line2D.LineIntersection sect;
			sect = l0.intersectLine(l0);

			if (sect.getType() == Line2D.LineIntersection.Type.INTERSECTING) {
			}

		}

		public boolean isClockwise() {

			return face.isClockwise();

		}
	}

	/**
	 * Edge set plus, per vertex, its edges in insertion order; update clears both fields directly
	 * before each rebuild.
	 */
	public class UndirectedGraph {

		private final Map<Vec2D, List<Edge>> vertexEdgeIndex = new LinkedHashMap<Vec2D, List<Edge>>();
		private final Set<Edge> edges = new HashSet<Edge>();

		/**
		 * Floors both ends to three decimals in place, changing the caller's vectors, so corners
		 * shared by neighbouring cells compare equal: 120.45678 becomes 120.456. Zero-length edges
		 * are skipped, and an edge already present in either direction is not indexed again.
		 */
		public void addEdge(Vec2D a, Vec2D b) {
			
			a.x = floor(a.x * 1000) / 1000;
			a.y = floor(a.y * 1000) / 1000;
			b.x = floor(b.x * 1000) / 1000;
			b.y = floor(b.y * 1000) / 1000;
			if (!a.equals(b)) {
				Edge e = new Edge(a, b);
				if (edges.add(e)) {
					addEdgeForVertex(a, e);
					addEdgeForVertex(b, e);
				}
			}
		}

		private void addEdgeForVertex(Vec2D v, Edge e) {

			List<Edge> vertexEdges = vertexEdgeIndex.get(v);
			if (vertexEdges == null) {
				vertexEdges = new ArrayList<Edge>();
				vertexEdgeIndex.put(v, vertexEdges);
			}
			vertexEdges.add(e);
		}

		public Set<Edge> getEdges() {
			return edges;
		}

		/**
		 * Returns null for a point that is not a vertex.
		 */
		public List<Edge> getEdgesForVertex(ReadonlyVec2D id) {
			return vertexEdgeIndex.get(id);
		}

		public Set<Vec2D> getVertices() {
			return vertexEdgeIndex.keySet();
		}
	}

	/**
	 * Builds the control panel as groups stacked on the left, each placed at the previous group's
	 * y plus its background height. controlP5 calls the sketch method that shares a control's
	 * name, such as slidDepth or butSave, when the control changes.
	 */
	public void menu() {
		controlP5.setAutoDraw(false);

		// ********MENU Setup
		int yOffset = 5;// y of the first control inside a group
		int step = 15;// vertical distance between controls
		ControlGroup g1 = controlP5.addGroup("display / view", 20, 20);
		g1.disableCollapse();
		g1.setMoveable(false);

		// Sizes of 0 here are set later by setToggle, setButton and setSlider.
		controlP5.addToggle("togExtude", 5, yOffset + step * 0, 0, 0).setGroup(
				g1);
		controlP5.addToggle("togJoints", 5, yOffset + step * 1, 0, 0).setGroup(
				g1);
		controlP5.addToggle("togFace", 5, yOffset + step * 2, 0, 0).setGroup(
				g1);

		controlP5.addToggle("togLines", 5, yOffset + step * 3, 0, 0).setGroup(
				g1);
		controlP5.addToggle("togPoints", 5, yOffset + step * 4, 0, 0).setGroup(
				g1);
		controlP5.addToggle("togDim", 5, yOffset + step * 5, 0, 0).setGroup(g1);

		controlP5.addButton("butResetcam", 0, 5, yOffset + step * 6, 0, 0)
				.setGroup(g1);

		g1.setBackgroundHeight(115);

		int groupY = 40 + g1.getBackgroundHeight();
		// ********Bound Setup
		ControlGroup g2 = controlP5.addGroup("boundry", 20, groupY);
		g2.disableCollapse();
		g2.setMoveable(false);
		step = 25;
		controlP5.addButton("butClearBound", 0, 5, yOffset + step * 0, 0, 0)
				.linebreak().setGroup(g2);
		
		controlP5.addButton("butGrow", 0, 5, yOffset + step * 1, 0, 0)
				.linebreak().setGroup(g2);
		controlP5.addButton("butShrink", 0, 5, yOffset + step * 2, 0, 0)
				.setGroup(g2);

		controlP5.addSlider("slidScale", 1, 10, 5, yOffset + step * 3, 10, 5)
				.setGroup(g2);

		g2.setBackgroundHeight(115);
		groupY += g2.getBackgroundHeight();
		// ********Points Setup
		ControlGroup g3 = controlP5.addGroup("points", 20, groupY);
		g3.disableCollapse();
		g3.setMoveable(false);
		controlP5.addButton("butClear", 0, 5, yOffset + step * 0, 0, 0)
				.linebreak().setGroup(g3);

		controlP5.addButton("butUndo", 0, 5, yOffset + step * 1, 0, 0)
				.linebreak().setGroup(g3);
		g3.setBackgroundHeight(65);

		groupY += g3.getBackgroundHeight();
		// ********Dims Setup
		ControlGroup g4 = controlP5.addGroup("Dimensions", 20, groupY);
		g4.disableCollapse();
		g4.setMoveable(false);

		// Range 0.1 to 0.5 in, the same range controlEvent clamps typed values to.
		controlP5.addSlider("slidMatThick", .1f, .5f, 5, yOffset + step * 0, 15,
				5).linebreak().setGroup(g4);
		matThickTextField = controlP5.addTextfield("textMatThick", 5, yOffset
				+ step * 1, 50, 80);
		matThickTextField.setGroup(g4);
		matThickTextField.setAutoClear(false);

		controlP5.addSlider("slidDepth", .125f, 24, 5, yOffset + step * 2, 15, 5)
				.linebreak().setGroup(g4);
		g4.setBackgroundHeight(90);

		groupY += g4.getBackgroundHeight();
		// ********Vertex Setup
		
		ControlGroup g5 = controlP5.addGroup("Vertex", 20, groupY);
		g5.disableCollapse();
		g5.setMoveable(false);
		controlP5.addSlider("slidCpLenA", 1, 5, 5, yOffset + step * 0, 15, 2)
				.linebreak().setGroup(g5);
		controlP5.addSlider("slidCpLenB", 1, 5, 5, yOffset + step * 1, 15, 2)
				.linebreak().setGroup(g5);
		g5.setBackgroundHeight(65);

		groupY += g5.getBackgroundHeight();

		
		// ********Fab Setup
		ControlGroup g6 = controlP5.addGroup("Material / Build", 20, groupY);
		g6.disableCollapse();
		g6.setMoveable(false);

		// Item values 0 and 1 reach fabMethod as laser and router.
		Radio t1 = controlP5
				.addRadio("fabMethod", 5, yOffset + step * 0);
		t1.setGroup(g6);
		t1.add("Laser / WaterJet", 0);
		t1.add("Router", 1);

		t1.setColorActive(orange);
		t1.setColorBackground(blue);
		t1.setColorForeground(blue);
		t1.setColorLabel(blue);

		controlP5.addSlider("slidRawMatWidth", 1, 120, 5, yOffset + step * 1 + 3,
				15, 5).linebreak().setGroup(g6);
		controlP5.addSlider("slidRawMatHeight", 1, 120, 5, yOffset + step * 2
				+ 3, 15, 5).linebreak().setGroup(g6);

		Textfield t2 = controlP5.addTextfield("textKerf", 5, yOffset + step * 3
				+ 3, 50, 80);
		t2.setGroup(g6);
		t2.setAutoClear(false);
		t2.setValue(nf(laserKerf, 0, 3));

		Textfield t3 = controlP5.addTextfield("textBitD", 5, yOffset + step * 4
				+ 3, 50, 80);
		t3.setGroup(g6);
		t3.setAutoClear(false);
		t3.setValue(nf(bitD, 0, 2));

		Textfield t4 = controlP5.addTextfield("textMarg", 5, yOffset + step * 5
				+ 3, 50, 80);
		t4.setGroup(g6);
		t4.setAutoClear(false);
		t4.setValue(nf(marg, 0, 2));

		g6.setBackgroundHeight(170);

		groupY += g6.getBackgroundHeight();

		// ********Save / Load Setup
		ControlGroup g7 = controlP5.addGroup("Save / Load", 20, groupY);
		g7.disableCollapse();
		g7.setMoveable(false);

		Textfield t5 = controlP5
				.addTextfield("textFile", 5, yOffset + step * 0, 50, 80);
		t5.setGroup(g7);
		t5.setAutoClear(false);
		controlP5.addButton("butSave", 0, 5, yOffset + step * 1, 0, 0)
				.linebreak().setGroup(g7);
		controlP5.addButton("butLoad", 0, 5, yOffset + step * 2, 0, 0)
				.linebreak().setGroup(g7);
		controlP5.addButton("butDownload", 0, 5, yOffset + step * 3, 0, 0)
				.linebreak().setGroup(g7);

		// ***********text setups******
		setText("textKerf", "Laser Kerf", laserKerf);
		setText("textBitD", "Bit Diamater", bitD);
		setText("textMarg", "Margin", marg);
		setText("textMatThick", "Thickness", matThick);
		setText("textFile", "File Name");

		// ***********button/toggle setups******
		setToggle("togExtude", "Extrude", 1);
		setToggle("togJoints", "Joints", 1);
		setToggle("togFace", "faces", 0);
		setToggle("togPoints", "points", 1);
		setToggle("togDim", "dimensions", 1);
		setToggle("togLines", "Lines", 0);

		setButton("butSave", "Save");
		setButton("butLoad", "Load");
		setButton("butDownload", "Download");

		setButton("butClear", "Clear All Points");
		setButton("butUndo", "Remove Last Point");
		setButton("butResetcam", "Reset View");

		setButton("butClearBound", "New Boundry");
		setButton("butShrink", "Shirnk");
		setButton("butGrow", "Grow");

		// ***********slider setups******
		setSlider("slidMatThick", "Thickness", matThick);
		setSlider("slidDepth", "Depth", depth);

		setSlider("slidScale", "Boundry Scale", boundScale);

		setSlider("slidCpLenA", "Inner", cpLenModA);
		setSlider("slidCpLenB", "Outtter", cpLenModB);

		setSlider("slidRawMatWidth", "Width", rawMatWidth);
		setSlider("slidRawMatHeight", "Height", rawMatHeight);

	}

	/**
	 * Display toggles only change what render draws; none of them triggers a rebuild.
	 */
	public void togLines(boolean ish) {
		showLines = ish;
	}

	public void togExtude(boolean ish) {
		showExtrude = ish;
	}

	public void togJoints(boolean ish) {
		showJoint = ish;
	}

	public void togPoints(boolean ish) {
		showPoints = ish;
	}

	public void togFace(boolean ish) {
		showFace = ish;
	}

	public void togDim(boolean ish) {
		showDims = ish;
	}

	/**
	 * PDF export is queued only when save reports success; draw runs it at the end of the next
	 * frame.
	 */
	public void butSave() {
		boolean result = save();
		println(result);
		if (result) {
			output = true;
			msgStatic = "Outputing PDFs ... this can take a bit";
			msgOn = true;
			displayStaticMsg();
		}
	}
	
	/**
	 * Asks the server to zip the saved PDFs, then opens the zip in a new browser window; download
	 * is set only at the end of writePDF.
	 */
	public void butDownload() {
		if (download) {
			loadStrings("http://www.voronoi-shop.example/zip.php?action=zip&fName="
					+ URLEncoder.encode(fileName, StandardCharsets.UTF_8));// this runs the zip of the saved PDFs
			link("http://www.voronoi-shop.example/Voronoi/" + fileName + "/"
					+ fileName + ".zip", "_blank");// this downloads the zip
			sendMsg("Ding! Pick up your files in the next windows..");
		} else {
			sendMsg("Ummmm, you need to save save before you can download.");
		}
	}

	public void butLoad() {
		load();
	}

	/**
	 * Queues the PDF export without saving first.
	 */
	public void butWrite(boolean theValue) {
		output = true;
		msgStatic = "Outputing PDFs ... this can take a bit";
		msgOn = true;
		displayStaticMsg();
	}

	/**
	 * Multiplies PPI by scaleFactor, so drawScale drops and inch-sized parts draw smaller: 72 PPI
	 * at 1.25 becomes 90 and drawScale 0.8. From 1, boundScale becomes -0.25 and then 0.25.
	 */
	public void butShrink(boolean theValue) {
		float nextScale = 1;
		if (boundScale < 0) {
			boundScale += scaleFactor;
			nextScale = boundScale;
		} else {
			boundScale -= scaleFactor;
			nextScale = -1 * boundScale;
		}
		boundScale = nextScale;
		PPI *= scaleFactor;
		update();

	}

	/**
	 * Divides PPI by scaleFactor, so inch-sized parts draw larger: 72 at 1.25 becomes 57.6 and
	 * drawScale 1.25. From 1, boundScale becomes 2.25.
	 */
	public void butGrow(boolean theValue) {
		float nextScale = 1;
		if (boundScale < 0) {
			boundScale += scaleFactor;
			nextScale = -1 * boundScale;
		} else {
			boundScale += scaleFactor;
			nextScale = boundScale;
		}

		boundScale = nextScale;

		PPI /= scaleFactor;
		update();

	}

	/**
	 * Resets zoom and sites, rebuilds with no sites, then empties the corners so the next clicks
	 * start a new boundary.
	 */
	public void butClearBound(boolean theValue) {
		needBound = true;
		scaleFactor = 1.25f;
		PPI = 72;
		controlP5.controller("slidScale").setValue(scaleFactor);
		pts.clear();
		update();
		boundPts.clear();
		butResetcam();

	}

	public void butClear(boolean theValue) {
		pts.clear();
		update = true;
	}

	/**
	 * Leaves the last remaining site in place; only butClear removes it.
	 */
	public void butUndo(boolean theValue) {
		if (pts.size() - 1 > 0)
			pts.remove(pts.get(pts.size() - 1));
		update = true;
	}

	/**
	 * Restores the camera set up in setup.
	 */
	public void butResetcam() {
		scene.camera().setUpVector(new PVector(0, 1, 0));
		scene.camera().setPosition(new PVector(width / 2, height / 2, 1000));
		scene.camera().setSceneCenter(new PVector(width / 2, height / 2, 0));
		scene.camera().lookAt(new PVector(width / 2, height / 2, 0));

	}

	/**
	 * Each slider handler stores its value and flags a rebuild for the next frame.
	 */
	public void slidRawMatHeight(float val) {
		rawMatHeight = val;
		update = true;
	}

	public void slidRawMatWidth(float val) {
		rawMatWidth = val;
		update = true;
	}

	public void slidCpLenA(float val) {
		cpLenModA = val;
		update = true;
	}

	public void slidCpLenB(float val) {
		cpLenModB = val;
		update = true;
	}

	public void slidScale(float val) {
		scaleFactor = val;
		update = true;
	}

	public void slidMatThick(float val) {
		matThick = val;
		// Echoes the value into the text field with two decimals.
		matThickTextField.setValue(nf(matThick, 0, 2));
		update = true;

	}

	public void slidDepth(float val) {
		depth = val;
		update = true;
	}

	public void slidBoundWidth(float val) {
		boundWidth = val;

		update = true;
	}

	public void slidBoundHeight(float val) {
		boundHeight = val;
		update = true;
	}

	/**
	 * 0 selects laser with a 24 x 18 in sheet and 1 router with 96 x 48, moving the sliders to
	 * match; other values change nothing.
	 */
	public void fabMethod(int a) {
		switch (a) {
		case 0:
			laser = true;
			router = false;
			rawMatWidth = 24;
			rawMatHeight = 18;
			controlP5.controller("slidRawMatWidth").setValue(rawMatWidth);
			controlP5.controller("slidRawMatHeight").setValue(rawMatHeight);
			break;

		case 1:
			laser = false;
			router = true;
			rawMatWidth = 96;
			rawMatHeight = 48;
			controlP5.controller("slidRawMatWidth").setValue(rawMatWidth);
			controlP5.controller("slidRawMatHeight").setValue(rawMatHeight);
			break;
		}
	}

	/**
	 * Reads typed values from the text fields; textMatThick input is clamped to 0.1 to 0.5 in and
	 * handed to the slider, so 0.75 shows the maximum message and becomes 0.5.
	 */
	public void controlEvent(ControlEvent e) {

		if (e.controller() instanceof Textfield) {
			if (e.controller().name() == "textFile") {
				fileName = e.controller().stringValue();
				sendMsg("Setting the file name to " + fileName);
			}

			if (e.controller().name() == "textKerf")
				laserKerf = parseFloat(e.controller().stringValue());

			if (e.controller().name() == "textMarg")
				marg = parseFloat(e.controller().stringValue());
			if (e.controller().name() == "textBitD")

				bitD = parseFloat(e.controller().stringValue());

			if (e.controller().name() == "textMatThick") {
				float tmp = parseFloat(e.controller().stringValue());
				if (tmp < .1f) {
					sendMsg("The minimum thicknes is 0.1\"");
					println("a");
				}
				if (tmp > .5f) {
					sendMsg("The maximum thicknes is 0.5\"");
					println("b");
				}

				matThick = constrain(tmp, .1f, .5f);
				controlP5.controller("slidMatThick").setValue(matThick);
			}

		}
	}

	/**
	 * Shared button styling: 20 px square with the caption moved to its right.
	 */
	public void setButton(String n, String label) {
		controlP5.controller(n).setLabel(label);
		controlP5.controller(n).setSize(20, 20);
		controlP5.controller(n).setColorActive(orange);
		controlP5.controller(n).setColorBackground(blue);
		controlP5.controller(n).setColorForeground(lightOrange);
		controlP5.controller(n).captionLabel().setColor(blue);
		controlP5.controller(n).captionLabel().style().marginLeft = 20;
		controlP5.controller(n).captionLabel().disableColorBackground();
	}

	/**
	 * Toggles are 10 px square with the caption nudged up and right to sit beside the box.
	 */
	public void setToggle(String n, String label, int value) {
		controlP5.controller(n).setLabel(label);
		controlP5.controller(n).setValue(value);
		controlP5.controller(n).setSize(10, 10);
		controlP5.controller(n).setColorActive(orange);
		controlP5.controller(n).setColorBackground(blue);
		controlP5.controller(n).captionLabel().style().marginTop = -13;
		controlP5.controller(n).captionLabel().style().marginLeft = 13;
		controlP5.controller(n).captionLabel().setColor(blue);
	}

	public void setSlider(String n, String label, float value) {
		controlP5.controller(n).setLabel(label);
		controlP5.controller(n).setValue(value);
		controlP5.controller(n).setHeight(20);
		controlP5.controller(n).setWidth(80);
		controlP5.controller(n).setColorActive(orange);
		controlP5.controller(n).setColorBackground(blue);
		controlP5.controller(n).setColorForeground(lightOrange);
		controlP5.controller(n).setColorValueLabel(color(0, 0, 0));
		controlP5.controller(n).captionLabel().setColor(blue);
		controlP5.controller(n).captionLabel().disableColorBackground();
	}

	/**
	 * Numeric fields are 30 px wide and show the value; the two-argument form is 50 px wide with
	 * no value, for the file name.
	 */
	public void setText(String n, String label, float value) {
		controlP5.controller(n).setLabel(label);
		controlP5.controller(n).setValue(value);
		controlP5.controller(n).setHeight(20);
		controlP5.controller(n).setWidth(30);
		controlP5.controller(n).setColorActive(orange);
		controlP5.controller(n).setColorValueLabel(color(0, 0, 0));
		controlP5.controller(n).setColorBackground(blue);
		controlP5.controller(n).setColorForeground(lightOrange);
		controlP5.controller(n).captionLabel().setColor(blue);
		controlP5.controller(n).captionLabel().style().marginTop = -18;
		controlP5.controller(n).captionLabel().style().marginLeft = 35;
		controlP5.controller(n).captionLabel().disableColorBackground();

	}

	public void setText(String n, String label) {
		controlP5.controller(n).setLabel(label);
		controlP5.controller(n).setHeight(20);
		controlP5.controller(n).setWidth(50);
		controlP5.controller(n).setColorActive(orange);
		controlP5.controller(n).setColorValueLabel(color(0, 0, 0));
		controlP5.controller(n).setColorBackground(blue);
		controlP5.controller(n).setColorForeground(lightOrange);
		controlP5.controller(n).captionLabel().setColor(blue);
		controlP5.controller(n).captionLabel().style().marginTop = -18;
		controlP5.controller(n).captionLabel().style().marginLeft = 55;
		controlP5.controller(n).captionLabel().disableColorBackground();

	}

	/**
	 * Works on copies, so the inputs stay as they are; only a crossing counts, not parallel or
	 * coincident lines.
	 */
	public boolean lIsec(Line2D ai, Line2D bi) {
		Line2D a = ai.copy(), b = bi.copy();
		Line2D.LineIntersection sect = a.intersectLine(b);

		if (sect.getType() == Line2D.LineIntersection.Type.INTERSECTING) {
			return true;
		}

		return false;
	}

	/**
	 * True when any edge of p crosses any edge of q; one polygon wholly inside the other gives
	 * false.
	 */
	public boolean polygonsIntersect(Polygon2D p, Polygon2D q) {
		for (Line2D li : getEdges(p)) {
			for (Line2D lii : getEdges(q)) {
				if (li.intersectLine(lii).getType() == Line2D.LineIntersection.Type.INTERSECTING)
					return true;
			}
		}
		return false;
	}

	/**
	 * Closed edge list: the last edge joins the final vertex back to the first.
	 */
	public List<Line2D> getEdges(Polygon2D polygon2D) {
		int n = polygon2D.vertices.size();
		List<Line2D> edges = new ArrayList<Line2D>(n);
		for (int i = 0; i < n; i++) {
			edges.add(new Line2D(polygon2D.vertices.get(i), polygon2D.vertices
					.get((i + 1) % n)));
		}
		return edges;
	}

	public boolean polygonIntersectLine(Polygon2D p, Line2D li) {
		for (Line2D lii : getEdges(p)) {
			if (lii.intersectLine(li).getType() == Line2D.LineIntersection.Type.INTERSECTING)
				return true;
		}
		return false;
	}

	public void getRectFromPolygon(Polygon2D p) {
		List<Vec2D> verts = new ArrayList<Vec2D>();
		Collections.copy(verts, p.vertices);
		Collections.sort(verts);
		for (Vec2D v : verts) {
			println(v.toString());
		}
	}

	public Line2D getEdgeOfRect(Rect r, int edge) {
		// Edges are numbered 0 top, 1 right, 2 bottom, 3 left; PackedRects uses 0 for its rays and
		// 1 and 2 for touching.
		Line2D l = null;
		switch (edge) {
		case 0:
			// top line : y = rect.y
			l = new Line2D(new Vec2D(r.x, r.y), new Vec2D(r.x + r.width, r.y));
			break;
		case 1:
			// right line : x = rect.x + rect.width
			l = new Line2D(new Vec2D(r.x + r.width, r.y), new Vec2D(r.x
					+ r.width, r.y + r.height));
			break;
		case 2:
			// bottom line : y= rect.y + rect.height
			l = new Line2D(new Vec2D(r.x, r.y + r.height), new Vec2D(r.x
					+ r.width, r.y + r.height));
			break;
		case 3:
			// left line : x= rect.x
			l = new Line2D(new Vec2D(r.x, r.y), new Vec2D(r.x, r.y + r.height));
			break;
		default:
			throw new IllegalArgumentException("edge ID needs to be 0...3");
		}
		return l;
	}

	// ********draws the 3D scene into the offscreen G3 canvas
	public void render() {

		// gfx points at G3 for the whole pass and is set back to the main canvas at the end, or
		// later gfx calls would draw off screen.
		gfx.setGraphics(G3);
		G3.beginDraw();
		scene.beginDraw();
		G3.pushMatrix();
		G3.background(bgColor);
		G3.smooth();
		G3.shininess(10);

		G3.ambientLight(255, 255, 255);
		G3.directionalLight(255, 255, 255, 0, 1, 0);

		// The cursor dot is drawn into the 3D view only while the mouse is inside the bound.
		if (bound.containsPoint(new Vec2D(mouseX, mouseY))) {
			G3.noStroke();
			G3.fill(color(orange));
			gfx.circle(new Vec2D(mouseX, mouseY), 10);
		}
		if (showDims) {
			drawDims(G3);
		}

		if (showPoints) {
			for (Vec2D v : pts) {
				G3.fill(255, 0, 255);
				G3.noStroke();
				gfx.circle(v, 10);
				G3.noFill();
				G3.stroke(1);
			}
		}
		if (showLines) {
			for (Edge e : graph.getEdges()) {
				gfx.line(e.a, e.b);
			}
		}

		if (showFace) {

			for (Face f : faces) {
				f.render();
			}
		}

		if (showJoint && !showExtrude) {
			for (VertexJoint vj : vertexJoints) {
				vj.renderJoint();
			}

		}
		// Extruded strips are orange and joint plates blue.
		if (showExtrude) {
			for (ExtrudedPolygon p : extrudedFaces) {
				G3.noSmooth();
				G3.fill(orange);
				G3.noStroke();
				gfx.mesh(p.mesh);
				G3.noFill();
				G3.stroke(0);
				G3.smooth();
			}
			if (showJoint) {

				for (ExtrudedPolygon p : extrudedJoints) {
					G3.noSmooth();
					G3.fill(blue);
					G3.noStroke();
					gfx.mesh(p.mesh);
					G3.noFill();
					G3.stroke(0);
					G3.smooth();
				}
			}
		} else {
			if (showJoint) {
				for (VertexJoint vj : vertexJoints) {
					vj.renderJoint();
				}
			}
		}

		scene.endDraw();
		G3.popMatrix();
		G3.endDraw();
		gfx.setGraphics(g);

	}

	/**
	 * Labels the bound's bounding box: the top and right edges are pushed 50 px out, their lengths
	 * turned into feet and inches at the current PPI, and the text sized to a tenth of the longer
	 * line. 540 px at 72 PPI is 7.5 in and shows 7.50 inches; 1000 px is 13.89 in and shows 1 foot
	 * 1.89 inches.
	 */
	public void drawDims(PGraphics dimCanvas) {
		this.dimCanvas = dimCanvas;
		this.dimCanvas.stroke(0);
		this.dimCanvas.strokeWeight(2);
		this.dimCanvas.strokeCap(ROUND);
		this.dimCanvas.fill(0);

		// Needs at least two corners for a box with size.
		if (bound.vertices.size() >= 2) {
			Rect r = bound.getBounds();
			float dOffset = 50;// to move lines away from bound

			Line2D l0 = r.getEdge(0).offsetAndGrowBy(dOffset, 0,
					r.getEdge(0).getNormal());
			Line2D l1 = r.getEdge(1).offsetAndGrowBy(dOffset, 0,
					r.getEdge(0).getNormal());

			Vec2D midL0 = l0.getMidPoint();
			Vec2D midl1 = l1.getMidPoint();

			dimCanvas.textFont(font, max(l0.getLength(), l1.getLength()) / 10);
			dimCanvas.fill(0);
			float inches0, feet0, rem0, inches1, feet1, rem1;
			inches0 = pixelToInch(l0.getLength());
			inches1 = pixelToInch(l1.getLength());
			feet0 = floor(inches0 / 12);
			rem0 = inches0 % 12;
			feet1 = floor(inches1 / 12);
			rem1 = inches1 % 12;
			String feet0S = nf(feet0, 0, 0);
			String rem0S = nf(rem0, 0, 2);
			String feet1S = nf(feet1, 0, 0);
			String rem1S = nf(rem1, 0, 2);
			String str0 = feet0S + "' " + rem0S + "\"";
			String str0in = rem0S + "\"";
			String str1 = feet1S + "' " + rem1S + "\"";
			String str1in = rem1S + "\"";
			if (feet0 > 0)
				dimCanvas.text(str0, midL0.x - textWidth(str0) / 2, midL0.y - 10);
			else
				dimCanvas.text(str0in, midL0.x - textWidth(str0in) / 2, midL0.y - 10);
			if (feet1 > 0)
				dimCanvas.text(str1, midl1.x + textWidth(str1) / 4, midl1.y + textAscent()/2);
			else
				dimCanvas.text(str1in, midl1.x + textWidth(str1in) / 4, midl1.y + textAscent()/2);
			
			gfx.line(l0);
			gfx.line(l1);
		}
	}

	/**
	 * Rebuilds the design from pts and bound: Voronoi cells clipped to the bound, the edge graph,
	 * a Vert per corner, one extruded Face per edge, then a VertexJoint per corner extruded as a
	 * top plate from depth up and a bottom plate ending at 0. A cell edge shorter than minPolyLen
	 * or a corner angle under minInteriorTheta removes the newest site and returns false, leaving
	 * update set so the next frame rebuilds without it.
	 */
	public boolean update() {// loads shapes into draw loop
		minPolyLen = matThick * 5;// updated here to handle textfield action
		voronoi = new Voronoi();
		voronoi.addPoints(pts);
		PolygonClipper2D clip = new ConvexPolygonClipper(bound);
		// Graph fields are cleared so no edge from the earlier layout mixes in.
		graph.edges.clear();
		graph.vertexEdgeIndex.clear();
		offsetLines.clear();
		innerPolyPoints.clear();
		for (Polygon2D poly : voronoi.getRegions()) {
			poly = clip.clipPolygon(poly);

			if (!checkPoly(poly)) {
				sendMsg("That creates too small a segement");
				pts.remove(pts.size() - 1);
				return false;
			}
			int size = poly.vertices.size();
			for (int i = 0; i < size; i++) {
				// Each cell adds its closed loop of edges; an edge shared with a neighbouring cell
				// collapses into one after the rounding in addEdge.
				graph.addEdge(poly.vertices.get(i), poly.vertices
						.get((i + 1) % size));
			}
		}

		verts.clear();
		// Vert reads the graph, so all edges must be in before any Vert is made.
		for (Vec2D v : graph.getVertices()) {
			verts.add(new Vert(v));
		}
		for (Vert v : verts) {
			for (float inteiror : v.innerThetas) {
				if (degrees(inteiror) < minInteriorTheta) {
					sendMsg("That creates too steep an angle");
					pts.remove(pts.size() - 1);
					return false;
				}

			}
		}
		
		faces.clear();
		extrudedFaces.clear();

		buildPolyEdge();
		for (Face f : faces)
			extrudedFaces.add(new ExtrudedPolygon(f.face, inchToPixel(depth),
					true));

		vertexJoints.clear();
		extrudedJoints.clear();
		for (Vert v : verts) {

			vertexJoints.add(new VertexJoint(v));

		}

		for (VertexJoint vj : vertexJoints) {

			// Plates are matThick thick: the top from z = depth up, the bottom ending at z = 0; 1
			// in depth at 72 PPI spans 72 to 86.69 and -14.69 to 0.
			extrudedJoints.add(new ExtrudedPolygon(vj.outter,
					inchToPixel(matThick), true, inchToPixel(depth)));
			extrudedJoints.add(new ExtrudedPolygon(vj.outter,
					inchToPixel(matThick), true, -1 * inchToPixel(matThick)));

		}

		update = false;
		return true;
	}

	/**
	 * True when every edge of the clipped cell, the closing one included, is at least minPolyLen
	 * inches long at the current PPI; a cell with no vertices passes.
	 */
	public boolean checkPoly(Polygon2D p) {
		List<Line2D> lines = new ArrayList<Line2D>();
		for (int i = 0; i < p.vertices.size(); i++) {
			lines.add(new Line2D(p.vertices.get(i), p.vertices
					.get((i + 1) % p.vertices.size())));
		}
		for (int i = 0; i < lines.size(); i++) {
			Line2D l0 = lines.get(i);

			if ((l0.getLength()) < inchToPixel(minPolyLen))
				return false;
		}

		return true;

	}

	/**
	 * Offsets a copy of the closed boundary by boundScale and rebuilds; orginalBound itself is not
	 * modified here.
	 */
	public void setBound() {

		Polygon2D boundPolyRectTest = orginalBound.copy();
		boundPolyRectTest.offsetShape(boundScale);
		bound = boundPolyRectTest;
		update();

	}

	/**
	 * Flattens the design into parts, packs them onto one sheet and uploads three PDFs: Cut with
	 * just the outlines, Map with the design labelled L for strips and V for joints, and Layout
	 * with outlines, packing boxes and labels. Part ids count strips first, then one per joint,
	 * then a second copy per joint; flatFaces is filled in that same order, so flatFaces.get(id)
	 * is a part's outline set.
	 */
	public void writePDF() {
		if (!"".equals(fileName)) {

			List<FlatFace> f = new ArrayList<FlatFace>();
			List<MyRect> r = new ArrayList<MyRect>();
			List<List<Polygon2D>> flatFaces = new ArrayList<List<Polygon2D>>();

			// running id of each part: edges first, then vertex joints
			int vertNumberCount;
			// Laser parts get marg inches of spacing, router parts marg plus two bit diameters;
			// 0.25 and 0.25 give 0.75 in, 54 px at 72 PPI.
			float margin = 0;
			if (laser) {
				margin = inchToPixel(marg);
			}
			if (router) {
				margin = inchToPixel(marg + bitD*2);
			}
			vertNumberCount = 0;
			for (Edge e : graph.getEdges()) {
				// Scaled by drawScale so a part keeps its true size at 72 pixels per inch whatever
				// the zoom.
				float len = (new Line2D(e.a, e.b)).getLength() * drawScale;
				f.add(new FlatFace(len));
				float faceHMulti = 1;
				if (!laser)
					faceHMulti = .5f;
				// Box height is the depth plus both tabs plus the margin; 1 in deep, 0.204 in
				// stock and 0.25 in margin at 72 PPI give 72 + 29.38 + 18 = 119.38 px.
				float h = inchToPixel(depth) + (inchToPixel(matThick*faceHMulti)*2f) + margin;
				h *=  drawScale;
				float w = len + margin * drawScale;
				r.add(new MyRect(h, w, vertNumberCount));
				vertNumberCount++;
			}

			for (FlatFace ff : f) {
				List<Polygon2D> tmp = new ArrayList<Polygon2D>();
				tmp.add(ff.flatFace);
				flatFaces.add(tmp);
			}

			for (VertexJoint vj : vertexJoints) {
				List<Polygon2D> tmp = new ArrayList<Polygon2D>();

				Polygon2D p = vj.getOutter();
				MyRect m = new MyRect(p.getBounds().height + drawScale
						* margin, p.getBounds().width + drawScale * margin,
						vertNumberCount);
				r.add(m);
				vertNumberCount++;
				tmp.add(vj.getOutter());
				tmp.addAll(vj.getTabs());
				flatFaces.add(tmp);
			}
			// ids from here on belong to the second copy of each joint
			int toBeRemoved = vertNumberCount;
			int jointCount = vertexJoints.size();
			for (VertexJoint vj : vertexJoints) {// second copy of every joint
				List<Polygon2D> tmp = new ArrayList<Polygon2D>();
				// Router cuts get a mirrored second joint; laser cuts get a plain repeat.
				if (router) {
					Polygon2D outterReflectd = vj.getOutterReflectd();
					MyRect mR = new MyRect(outterReflectd.getBounds().height
							+ drawScale * margin, outterReflectd.getBounds().width
							+ drawScale * margin, vertNumberCount);
					r.add(mR);
					vertNumberCount++;
					tmp.add(vj.getOutterReflectd());
					tmp.addAll(vj.getTabsReflectd());
					flatFaces.add(tmp);

				}

				if (laser) {
					Polygon2D p = vj.getOutter();
					MyRect m = new MyRect(p.getBounds().height + drawScale
							* margin, p.getBounds().width + drawScale * margin,
							vertNumberCount);
					r.add(m);
					vertNumberCount++;
					tmp.add(vj.getOutter());
					tmp.addAll(vj.getTabs());
					flatFaces.add(tmp);

				}

			}

			// Widest boxes first; ids move with their boxes, so id rather than list position still
			// finds the outlines.
			Collections.sort(r);
			// An unshuffled, unrotated order, so parts are placed in the sorted order.
			PackingOrder p = new PackingOrder(r.size(), false);
			PackedRects pR = new PackedRects(r, p);

			PGraphics oPDF = createGraphics((int) (inchToPixel(rawMatWidth) * drawScale),
					(int) (inchToPixel(rawMatHeight) * drawScale),
					"InMemoryPGraphicsPDF");
			// beginRecord mirrors the sketch's drawing into the PDF graphics, and gfx is pointed
			// there too so its shapes are recorded.
			beginRecord(oPDF);
			gfx.setGraphics(oPDF);
			oPDF.noFill();
			oPDF.strokeWeight(inchToPixel(0.01f));
			
			// cut sheet
			for (int i = 0; i < p.order.size(); i++) {

				// With this order, i is both the placement step and the index into the sorted
				// boxes, whose centre is where the part's outlines are drawn.
				int id = r.get(p.order.get(i)[0]).id;
				int rot = p.order.get(i)[1];
				Vec2D v = pR.rects.get(i).getCent();
				oPDF.pushMatrix();
				gfx.translate(v);
				for (Polygon2D poly : flatFaces.get(id)) {
					gfx.polygon2D(poly);
				}
				oPDF.popMatrix();

			}
			endRecord();
			cutPath = writePDFToWeb(fileName + "_" + "Cut" + ".pdf", oPDF);

			// Mapping//////////////
			PGraphics mPDF = createGraphics(width, height, "InMemoryPGraphicsPDF");

			beginRecord(mPDF);
			gfx.setGraphics(mPDF);
			mPDF.noFill();
			mPDF.strokeWeight(inchToPixel(0.01f));

			int vertNumberCountMap = 0;
			// Walks the same unchanged edge set in the same order as the part ids above, so L
			// numbers here match the layout.
			for (Edge e : graph.getEdges()) {
				Line2D le = new Line2D(e.a, e.b);
				gfx.line(le);
				Vec2D v = le.getMidPoint();
				String s = Integer.toString(vertNumberCountMap);
				String pre = "L";
				mPDF.fill(orange);
				mPDF.textFont(msgFont);
				mPDF.textAlign(CENTER, CENTER);
				mPDF.text(pre + s, v.x, v.y);
				vertNumberCountMap++;
			}
			// number of edge parts, joints are numbered after them
			int edgeCount = vertNumberCountMap;

			for (VertexJoint vj : vertexJoints) {
				mPDF.fill(blue);
				mPDF.textFont(msgFont);
				String s = Integer.toString(vertNumberCountMap);
				mPDF.text("V" + s, vj.V.v.x, vj.V.v.y);
				vertNumberCountMap++;
			}

			endRecord();
			mapPath = writePDFToWeb(fileName + "_" + "Map" + ".pdf", mPDF);

			PGraphics lPDF = createGraphics((int) (inchToPixel(rawMatWidth) *
					drawScale),
					(int) (inchToPixel(rawMatHeight) * drawScale),
					"InMemoryPGraphicsPDF");

			beginRecord(lPDF);
			gfx.setGraphics(lPDF);
			lPDF.strokeWeight(inchToPixel(0.01f));

			for (int i = 0; i < p.order.size(); i++) {// loop through the placed parts

				int id = r.get(p.order.get(i)[0]).id;
				Vec2D v = pR.rects.get(i).getCent();// rect placed for that order
				lPDF.noFill();
				lPDF.stroke(1);

				gfx.rect(pR.rects.get(i).getRect());
				lPDF.pushMatrix();
				gfx.translate(v);

				for (Polygon2D poly : flatFaces.get(id)) {
					gfx.polygon2D(poly);
				}
				lPDF.popMatrix();
				lPDF.fill(0, 0, 255);
				if (router)
					lPDF.textFont(msgFont, 40);
				else
					lPDF.textFont(msgFont);
				lPDF.textAlign(CENTER, CENTER);
				String pre = "";
				// Ids at or past the edge count are joints; second copies at or past toBeRemoved
				// drop by the joint count so both plates of a corner share a number: with 9 strips
				// and 4 joints, copy id 14 prints V 10.
				if (id >= edgeCount) {
					pre = "V ";
				} else
					pre = "L ";

				if (id >= toBeRemoved)
					id -= jointCount;
				String s = Integer.toString(id);
				lPDF.text(pre + s, v.x, v.y);
			}

			endRecord();
			layoutPath = writePDFToWeb(fileName + "_" + "Layout" + ".pdf",
					lPDF);

			// The main canvas is restored before the upload results are checked.
			gfx.setGraphics(g);
			// A null reply from any upload counts as failure and returns before the Done message.
			if (cutPath == null || mapPath == null || layoutPath == null) {
				sendMsg("Oops, the PDFs did not make it to the server, try saving again ...");
				return;
			}
		} else
			sendMsg("We need a file name before we can save it ...");
		sendMsg("Done.");
		download = true;
	}

	/**
	 * Reads the recorded PDF as bytes from the in-memory renderer and uploads it; returns the
	 * server's reply text, or null when it could not be read.
	 */
	public String writePDFToWeb(String fName, PGraphics pgPDF) {
		byte[] ffpdf = ((InMemoryPGraphicsPDF) pgPDF).getBytes();
		DataUpload dU = new DataUpload();
		dU.UploadBinaryData(fName, "PDF", ffpdf);
		return dU.GetServerFeedback();
	}

	/**
	 * Starts the sketch as an application with a white window background.
	 */
	public static void main(String[] args) {
		PApplet.main(new String[] { "--bgcolor=#FFFFFF","HeroDesignVoronoiGenerator" });
	}

}
