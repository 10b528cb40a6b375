// Stand-in for toxiclibs' toxi.geom.mesh.TriangleMesh, written for this project with only the
// members the sketch and ToxiclibsSupport call: a list of triangles with smooth vertex normals.
package toxi.geom.mesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import toxi.geom.Vec3D;

public class TriangleMesh {
	/** Each face is three corners a, b, c. */
	public final List<Vec3D[]> faces = new ArrayList<Vec3D[]>();
	/** Per corner value: the normalized sum of the normals of all faces meeting there. */
	public final Map<Vec3D, Vec3D> vertexNormals = new HashMap<Vec3D, Vec3D>();

	public TriangleMesh addFace(Vec3D a, Vec3D b, Vec3D c) {
		faces.add(new Vec3D[] { a, b, c });
		return this;
	}

	static Vec3D normal(Vec3D[] f) {
		return f[1].sub(f[0]).cross(f[2].sub(f[0]));
	}

	public TriangleMesh computeVertexNormals() {
		vertexNormals.clear();
		for (Vec3D[] f : faces) {
			Vec3D n = normal(f);
			for (Vec3D v : f) {
				Vec3D s = vertexNormals.get(v);
				vertexNormals.put(v, (s == null ? new Vec3D() : s).add(n));
			}
		}
		for (Vec3D n : vertexNormals.values()) {
			float m = (float) Math.sqrt(n.dot(n));
			if (m > 0) {
				n.x /= m;
				n.y /= m;
				n.z /= m;
			}
		}
		return this;
	}

	/** Turns every face so its normal points away from the centre of all corners. */
	public TriangleMesh faceOutwards() {
		Vec3D c = new Vec3D();
		for (Vec3D[] f : faces)
			for (Vec3D v : f)
				c = c.add(v);
		float k = 1f / (3 * faces.size());
		c = new Vec3D(c.x * k, c.y * k, c.z * k);
		for (Vec3D[] f : faces) {
			Vec3D mid = f[0].add(f[1]).add(f[2]);
			Vec3D out = new Vec3D(mid.x / 3 - c.x, mid.y / 3 - c.y, mid.z / 3 - c.z);
			if (normal(f).dot(out) < 0) {
				Vec3D t = f[1];
				f[1] = f[2];
				f[2] = t;
			}
		}
		return computeVertexNormals();
	}
}
