import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import processing.core.PGraphicsJava2D;
import processing.core.PImage;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * A renderer for createGraphics(w, h, "InMemoryPGraphicsPDF"): draws like Processing's Java2D
 * renderer, but into iText's Graphics2D for a one-page PDF of w x h points held in memory.
 * endRecord() ends the page (endDraw, then dispose); getBytes() then returns the PDF.
 */
public class InMemoryPGraphicsPDF extends PGraphicsJava2D {

	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Document doc;

	// the page is made at the first beginDraw, there is no image to allocate
	protected void allocate() {
	}

	public void beginDraw() {
		if (doc == null) {
			doc = new Document(new Rectangle(width, height));
			try {
				PdfWriter writer = PdfWriter.getInstance(doc, out);
				doc.open();
				// text is drawn as outlines, so no font needs embedding
				g2 = writer.getDirectContent().createGraphicsShapes(width, height);
			} catch (DocumentException e) {
				throw new RuntimeException(e);
			}
		}
		super.beginDraw();
	}

	// no pixels to load back, unlike an offscreen Java2D image
	public void endDraw() {
	}

	// A .vlw font draws each glyph as an alpha-only image tinted with the fill colour. iText loses
	// the alpha of an image drawn from part of its source, so the part is made a whole image first.
	// Where a glyph has only clear and solid pixels iText masks by the clear pixels' colour, so
	// those get the opposite of the fill colour.
	protected void imageImpl(PImage img, float x1, float y1, float x2, float y2, int u1, int v1,
			int u2, int v2) {
		if (img.format != ALPHA) {
			super.imageImpl(img, x1, y1, x2, y2, u1, v1, u2, v2);
			return;
		}
		BufferedImage part = new BufferedImage(u2 - u1, v2 - v1, BufferedImage.TYPE_INT_ARGB);
		for (int v = v1; v < v2; v++)
			for (int u = u1; u < u2; u++) {
				int a = (img.pixels[v * img.width + u] & 255) * (tintColor >>> 24) / 255;
				part.setRGB(u - u1, v - v1, a << 24 | (a == 0 ? ~tintColor : tintColor) & 0xffffff);
			}
		g2.drawImage(part, new AffineTransform((x2 - x1) / (u2 - u1), 0, 0, (y2 - y1)
				/ (v2 - v1), x1, y1), null);
	}

	public void dispose() {
		g2.dispose();
		doc.close();
	}

	public byte[] getBytes() {
		return out.toByteArray();
	}
}
