/*
 * Draws a mesh from a vertex store and an index store, chosen at construction as client-side
 * arrays or GL buffer objects. Every constructed batch joins a static registry, so rebindAll can
 * invalidate buffer-object storage for all of them and clearAll can empty it. Data goes in through
 * setVertices and setIndices; drawTriangles draws on the GL10 path and drawMesh or drawMeshRange
 * on the GL20 path with a shader, each binding before and unbinding after the draw while dirty is
 * set.
 */
package com.alvovel.mobile.graphics;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.mesh.IndexArray;
import com.alvovel.mobile.mesh.IndexBufferObject;
import com.alvovel.mobile.graphics.mesh.IndexBufferObjectLegacy;
import com.alvovel.mobile.mesh.IndexData;
import com.alvovel.mobile.mesh.ShaderProgram;
import com.alvovel.mobile.graphics.mesh.VertexArray;
import com.alvovel.mobile.mesh.VertexAttribute;
import com.alvovel.mobile.mesh.VertexAttributes;
import com.alvovel.mobile.mesh.VertexBufferObject;
import com.alvovel.mobile.graphics.mesh.VertexBufferObjectSubData;
import com.alvovel.mobile.mesh.VertexData;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * MeshBatch renders triangles from its vertex and index data.
 * This renderer uses the active shader program.
 */
public final class MeshBatch {
    /**
     * Holds each batch either constructor builds; nothing in this class removes one except
     * clearAll.
     */
    private static ArrayList buffers = new ArrayList();
    private static boolean initialized = false;
    
    private VertexData vertices;
    private IndexData indices;
    /**
     * Set to true and never cleared in this class, so each draw call binds its stores before
     * drawing and unbinds them after.
     */
    private boolean dirty = true;
    private int pending = 0;
    /**
     * True for client arrays, whose indices go to GL as a ShortBuffer; false for buffer objects,
     * which draw from the bound element buffer.
     */
    private boolean indexed;
    
    /**
     * Client-array batch with room for 100 vertices and an index array of size 0, so draws use
     * glDrawArrays while no indices are held.
     */
    public MeshBatch(int maxTris, VertexAttribute... attributes) {
		vertices = new VertexArray(100, attributes);
		indices = new IndexArray(0);
        indexed = true;
        register(this);
		}
    
    public MeshBatch(VertexMode mode, VertexAttribute... attributes) {
		// Both buffer-object modes reserve 4000 vertices and 6000 indices; only the index store
		// class differs between them.
		if (mode == VertexMode.VertexBufferObject) {
			vertices = new VertexBufferObject(1000 * 4, attributes);
			indices = new IndexBufferObjectLegacy(1000 * 6);
            indexed = false;
            }
        else if (mode == VertexMode.VertexBufferObjectSubData) {
            vertices = new VertexBufferObjectSubData(1000 * 4, attributes);
            indices = new IndexBufferObject(1000 * 6);
            indexed = false;
			}
		else {
			vertices = new VertexArray(1000 * 4, attributes);
			indices = new IndexArray(1000 * 6);
            indexed = true;
			}
        register(this);
		}
    
    /**
     * Only batches whose vertex store is a VertexBufferObject instance get both their vertex and
     * index stores invalidated.
     */
    public static void rebindAll() {
        final int size = buffers.size();
		for (int idx = 0; idx < size; idx++){
			MeshBatch item = (MeshBatch) buffers.get(idx);
			if (item.vertices instanceof VertexBufferObject) {
                ((VertexBufferObject) item.vertices).invalidate();
                item.indices.invalidate();
                }
			}
		}
    
    private static void register(MeshBatch batch) {
        buffers.add(batch);
        }
    
    public static void clearAll() {
        buffers.clear();
        }
    
    public final void drawTriangles(int triangleCount) {
        // apply the vertices and indices
        if (dirty) {
            vertices.bindLegacy();
            // indices are bound only for buffer objects
            if (indexed == false && indices.getNumIndices() > 0) indices.bind();
            }
        
        ShortBuffer buffer = null;
        int oldPosition = 0, oldLimit = 0;
        
        if (indexed) {
            if (indices.getNumIndices() > 0) {
                buffer = indices.getBuffer();
                // The index buffer's window is narrowed to its first triangleCount entries for the
                // call, then restored so other users keep their position and limit; the value is
                // passed to GL as the element count, so 6 draws two triangles.
                oldPosition = buffer.position();
                oldLimit = buffer.limit();
                buffer.position(0);
                buffer.limit(0 + triangleCount);
                DoodleGlobals.view.gl10.glDrawElements(GL10.GL_TRIANGLES, triangleCount, GL10.GL_UNSIGNED_SHORT, buffer);
                buffer.position(oldPosition);
                buffer.limit(oldLimit);
                }
            else {
                DoodleGlobals.view.gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, triangleCount);
                }
            }
        else {
            if (indices.getNumIndices() > 0) DoodleGlobals.view.vboGl.drawElements(triangleCount); else DoodleGlobals.view.vboGl.glDrawArrays(GL10.GL_TRIANGLES, 0, triangleCount);
            }
        // release buffers if needed
        if (dirty) {
            vertices.unbindLegacy();
            if (indexed == false && indices.getNumIndices() > 0) indices.unbind();
            }
        }
    
    /**
     * Uses the index count when indices exist, otherwise the vertex count: 6 for an indexed quad,
     * or 4 for four unindexed vertices.
     */
    public final void drawMesh(ShaderProgram shader, int primitiveType) {
        // apply the vertices and indices
        drawMeshRange(shader, primitiveType, indices.getNumIndices() > 0 ? indices.getNumIndices() : vertices.getNumVertices());
        }
    
    public final void drawMeshRange(ShaderProgram shader, int primitiveType, int vertexCount) {
        // apply the vertices and indices
        if (dirty) {
            // Unlike drawTriangles, indices are bound here on both paths whenever any exist.
            vertices.bind(shader);
            if (indices.getNumIndices() > 0) indices.bind();
            }
        
        ShortBuffer buffer = null;
        int oldPosition = 0, oldLimit = 0;
        
        if (indexed) {
            if (indices.getNumIndices() > 0) {
                buffer = indices.getBuffer();
                oldPosition = buffer.position();
                oldLimit = buffer.limit();
                buffer.position(0);
                buffer.limit(0 + vertexCount);
                DoodleGlobals.view.gl20.glDrawElements(primitiveType, vertexCount, GL10.GL_UNSIGNED_SHORT, buffer);
                buffer.position(oldPosition);
                buffer.limit(oldLimit);
                }
            else {
                DoodleGlobals.view.gl20.glDrawArrays(primitiveType, 0, vertexCount);
                }
            }
        else {
            // The final 0 is a byte offset into the bound element buffer, not a client pointer.
            if (indices.getNumIndices() > 0) DoodleGlobals.view.gl20.glDrawElements(primitiveType, vertexCount, GL10.GL_UNSIGNED_SHORT, 0); else DoodleGlobals.view.gl20.glDrawArrays(primitiveType, 0, vertexCount);
            }
        // release buffers if needed
        if (dirty) {
            vertices.unbind(shader);
            if (indices.getNumIndices() > 0) indices.unbind();
            }
        }
    
    public final void setVertices(float [] vertx, int offset) {
		vertices.setVertices(vertx,offset);
		}
    
    public final void setIndices(short[] indexes) {
		indices.setIndices(indexes,indexes.length);
		}
    
    /**
     * Returns the first attribute in declaration order whose usage is 2, or null if none has it.
     */
    public final VertexAttribute findTexCoordAttribute() {
        VertexAttributes attr = vertices.getAttributes();
        final int numAttributes = attr.getSize();
        for (int idx = 0; idx < numAttributes; idx++){
            VertexAttribute vinfo = attr.getAttribute(idx);
            // usage type 2
            if (vinfo.usage == 2){
                return vinfo;
                }
            }
        return null;
        }
    }
