// Stand-in for toxiclibs' toxi.geom.Vec3D, written for this project with only the members the
// sketch and TriangleMesh call. Equal and hashed by value.
package toxi.geom;

public class Vec3D {
	public float x, y, z;

	public Vec3D() {
	}

	public Vec3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3D add(Vec3D v) {
		return new Vec3D(x + v.x, y + v.y, z + v.z);
	}

	public Vec3D sub(Vec3D v) {
		return new Vec3D(x - v.x, y - v.y, z - v.z);
	}

	public Vec3D cross(Vec3D v) {
		return new Vec3D(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float dot(Vec3D v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public boolean equals(Object o) {
		return o instanceof Vec3D && x == ((Vec3D) o).x && y == ((Vec3D) o).y && z == ((Vec3D) o).z;
	}

	public int hashCode() {
		return (31 * Float.floatToIntBits(x + 0f) + Float.floatToIntBits(y + 0f)) * 31
				+ Float.floatToIntBits(z + 0f);
	}
}
