package com.alvovel.mobile.mesh;

/** <p>
 * Encapsulates a number of {@link VertexAttribute} instances.
 * </p>
 * 
 **/
public final class VertexAttributes {
	/** the attributes **/
	private final VertexAttribute[] attributes;
	/** the size of a single vertex in bytes * */
	public final int vertexSize;

	/** Constructs a new VertexAttributes instance.
	 * 
	 * @param attributes one or more VertexAttributes. */
	public VertexAttributes (VertexAttribute... attributes) {
		if (attributes.length == 0) {
			throw new IllegalArgumentException("attributes's length must be >= 1 ");
		}
		// The array is copied, but the VertexAttribute objects are shared with the caller.
		VertexAttribute[] t = new VertexAttribute[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			t[i] = attributes[i];
		}

		this.attributes = t;
		// validate runs before offsets are computed, so a bad set throws before any offset is
		// written.
		validate();
		vertexSize = calculateOffsets();
	}

	/** Stores the byte offset of each attribute.
	 * 
	 * @return the size of a single vertex in bytes. */
	private int calculateOffsets () {
		int count = 0;
		for (int i = 0; i < attributes.length; i++) {
			final VertexAttribute attribute = attributes[i];
			// The offset is written into the shared attribute object, so an instance used by two
			// VertexAttributes keeps the offset of the last one.
			attribute.offset = count;
			switch (attribute.usage) {
			case 2: // packed color
				// A packed color takes 4 bytes, and any other attribute takes 4 bytes per
				// component. Position(3), packed color, texcoord(2) give offsets 0, 12, 16 and
				// vertexSize 24.
				count += 4;
				break;
			default:
				count += 4 * attribute.numComponents;
			}
		}
		return count;
	}

	/** Validates that this {@link VertexAttributes} instance has exactly one position attribute, at most one normal attribute
	 * and at most one color attribute with 4 components. */
	private void validate () {
		boolean pos = false;
		boolean normal = false;
		boolean colour = false;
		for (int i = 0; i < attributes.length; i++) {
			final VertexAttribute attribute = attributes[i];
			if (attribute.usage == 0 /* position */) {
				if (pos) {
					throw new IllegalArgumentException("more than one position attributes were specified");
				}
				pos = true;
			} else if (attribute.usage == 3 /* normal */) {
				if (normal) {
					throw new IllegalArgumentException("more than one normal attributes were specified");
				}
				normal = true;
			} else if (attribute.usage == 1 || attribute.usage == 2 /* color */) {
				// Both color kinds must have exactly 4 components.
				if (attribute.numComponents != 4) {
					throw new IllegalArgumentException("the componment number of Color must be 4 !!!");
				}
				if (colour) {
					throw new IllegalArgumentException("more than one color attribute were specified");
				}
				colour = true;
			}
		}
		if (!pos) {
			throw new IllegalArgumentException("no position attribute specified");
		}
	}

	public int getSize () {
		return attributes.length;
	}

	public VertexAttribute getAttribute (int n) {
		return attributes[n];
	}

	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < attributes.length; i++) {
			builder.append(attributes[i].alias)
			.append(", ")
			.append(attributes[i].usage)
			.append(", ")
			.append(attributes[i].numComponents)
			.append(", ")
			.append(attributes[i].offset)
			.append("\n")
			;
		}
		return builder.toString();
	}
}
