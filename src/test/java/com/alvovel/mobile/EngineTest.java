/*
 * Drives the engine under Robolectric by calling the activity's GL callbacks directly with the
 * recording GL object held in gpu, then checks which GL calls reached it and in what order. Each
 * test begins in startEngine, which sets up EngineActivity and creates the surface. A call to
 * onSurfaceChanged starts the TaskQueue worker, and drawWhileLoading keeps drawing frames until
 * that worker stops. Every game and loading callback of EngineActivity appends to one events list,
 * so the lifecycle can be asserted as a sequence. TaskQueue and DoodleGlobals.input are static and
 * shared across tests, so the idle-timeout test restores idleTimeout itself.
 */
package com.alvovel.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvovel.mobile.callback.GameCallbacks;
import com.alvovel.mobile.callback.LifecycleCallbacks;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.font.FontTexture;
import com.alvovel.mobile.font.Glyph;
import com.alvovel.mobile.font.GlyphMap;
import com.alvovel.mobile.font.TextLayout;
import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Color;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.MeshBatch;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureAtlas;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.input.KeyHandler;
import com.alvovel.mobile.input.TouchHandler;
import com.alvovel.mobile.math.Matrix4;
import com.alvovel.mobile.mesh.ShapeRenderer;
import com.alvovel.mobile.mesh.ShapeType;
import com.alvovel.mobile.mesh.VertexAttribute;
import com.alvovel.mobile.opengl.StandInGL;
import com.alvovel.mobile.util.TouchEvent;
import com.zentelio.birdjump.GameHost;
import com.zentelio.birdjump.physics.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /** A game of the engine that notes what the engine calls. */
    public static class EngineActivity extends DoodleActivity {
        /**
         * Game and loading callbacks write into this one list, so their calls interleave in the
         * order the engine made them. Loading entries carry the "loading" prefix so the two sets
         * can be told apart.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each game callback records only its own name; update ignores deltaTime, so the test
            // can count updates but not their timing.
            initialize(new GameCallbacks() {
                public void create() { events.add("create"); }
                public void destroy() { events.add("destroy"); }
                public void render() { events.add("render"); }
                public void pause() { events.add("pause"); }
                public void start() { events.add("start"); }
                public void update(long deltaTime) { events.add("update"); }
            }, new DoodleSettings());
            setListener(new LifecycleCallbacks() {
                public void init() { events.add("loading init"); }
                // The height is part of the entry, so the surface change to 480x800 appears as
                // "loading state 800".
                public void setScreenHeight(int height) { events.add("loading state " + height); }
                public void start() { events.add("loading start"); }
                public void drawFrame() { events.add("loading frame"); }
                public void release() { events.add("loading release"); }
            });
        }
    }

    /**
     * A fresh object for each test instance; its gl is passed to every surface and frame call.
     * Tests switch recording on before the draws they inspect in calls.
     */
    private final StandInGL gpu = new StandInGL();
    private EngineActivity activity;

    @Before
    public void startEngine() {
        // setup runs the activity through create and resume, so both callback sets are registered
        // before the surface exists.
        activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
        activity.onSurfaceCreated(gpu.gl, null);
    }

    /**
     * Frames are drawn on the test thread while the worker runs, so any loading work that needs
     * the GL side gets a frame to run in.
     */
    private void drawWhileLoading() throws InterruptedException {
        // The 15 s cap makes a worker that never stops fail the assertions that follow instead of
        // hanging the test; the 5 ms sleep gives the worker time between frames.
        for (long end = System.currentTimeMillis() + 15000; TaskQueue.isWorkerRunning() && System.currentTimeMillis() < end; ) {
            activity.onDrawFrame(gpu.gl);
            Thread.sleep(5);
        }
    }

    @Test
    public void texturesQueuedWhileLoadingAreDecodedAndUploaded() throws Exception {
        // The texture is requested before the surface has a size, so it is only queued here and
        // can only have a handle after loading.
        Texture texture = AnimationCache.getInstance().getTextureByName("menu_button.png");
        activity.onSurfaceChanged(gpu.gl, 480, 800);
        assertTrue(TaskQueue.isWorkerRunning());
        drawWhileLoading();
        assertTrue(texture.hasHandle());
        // 501 is the width of the decoded image, which shows the bitmap was read and not only a
        // handle made.
        assertEquals(501, texture.getImageWidth());
        Texture missing = new Texture(0x7f0fffff); // no such resource: no bitmap, and no crash
        missing.ensureBitmap();
        assertFalse(missing.hasBitmap());
        // Real time must pass before the next frame so that the game loop, now past loading, has a
        // delta to run an update with.
        SystemClock.sleep(20);
        activity.onDrawFrame(gpu.gl);
        List<String> events = activity.events;
        // The game's create runs between the loading screen's init and its start, and the height
        // arrives last from onSurfaceChanged.
        assertEquals(Arrays.asList("loading init", "create", "loading start", "loading state 800"), events.subList(0, 4));
        assertTrue(events.contains("loading frame"));
        int released = events.indexOf("loading release");
        // The loading screen is released only after it has drawn at least one frame, and game
        // updates go on after that.
        assertTrue(released > events.indexOf("loading frame"));
        assertTrue(events.lastIndexOf("update") > released);
    }

    @Test
    public void aTextureQueuedWhileTheWorkerIdlesIsStillUploaded() throws Exception {
        // Saved here and put back at 137; with 0 the worker stops as soon as it finds the queue
        // empty, so the first load ends quickly.
        long idle = TaskQueue.idleTimeout;
        TaskQueue.idleTimeout = 0;
        activity.onSurfaceChanged(gpu.gl, 480, 800);
        drawWhileLoading();
        // A one second idle timeout keeps the restarted worker alive and waiting while the queue
        // is empty.
        TaskQueue.idleTimeout = 1000;
        // -1 is a value the worker never leaves behind, so the loop below waits until the worker
        // itself has written 0 after finding no work.
        TaskQueue.runningCount = -1;
        TaskQueue.startWorker();
        for (long end = System.currentTimeMillis() + 5000; TaskQueue.runningCount != 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5); // until the worker has found the queue empty and idles
        }
        Texture texture = new Texture("reset.png");
        // The texture is queued while a worker sits idle, and startWorker is called again; the
        // handle asserted at 138 shows the item was not lost between the idle worker and the new
        // call.
        texture.markLoaded();
        TaskQueue.startWorker();
        drawWhileLoading();
        // Restored before the assertion so that a failure here does not leave the short timeout in
        // place for later tests.
        TaskQueue.idleTimeout = idle;
        assertTrue(texture.hasHandle());
    }

    @Test
    public void touchesAndKeysReachTheHandlersInTimeOrder() {
        final List<String> seen = new ArrayList<String>();
        DoodleGlobals.input.setTouchHandler(new TouchHandler() {
            public boolean handleTouch(TouchEvent event) {
                seen.add("touch " + event.getAction() + " " + event.getX() + "," + event.getY());
                return true;
            }
        });
        DoodleGlobals.input.setKeyHandler(new KeyHandler() {
            public void handleKey(KeyEvent event) {
                seen.add("key " + event.getKeyCode());
            }
        });
        View view = DoodleGlobals.view.getView();
        long t = SystemClock.uptimeMillis();
        // onTouch and onKey only queue events; the handlers see nothing until dispatchEvents, as
        // asserted at 161.
        DoodleGlobals.input.onTouch(view, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 120, 300, 0));
        // The volume-down key is not handed to the key handler, so it is absent from the expected
        // list below.
        DoodleGlobals.input.onKey(view, KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(t, t + 120, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        DoodleGlobals.input.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(t, t + 150, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        DoodleGlobals.input.onTouch(view, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 130, 310, 0));
        assertTrue(seen.isEmpty());
        DoodleGlobals.input.dispatchEvents();
        // Dispatched coordinates are shifted by TouchEvent's offsets, read here so the expected
        // strings follow the engine.
        float dx = TouchEvent.offsetX, dy = TouchEvent.offsetY;
        // Order follows the event times: down at t+100, back at t+150, up at t+200; 0 and 1 are
        // Android's ACTION_DOWN and ACTION_UP. The back key is delivered on its ACTION_UP.
        assertEquals(Arrays.asList("touch 0 " + (120 + dx) + "," + (300 + dy), "key " + KeyEvent.KEYCODE_BACK,
                "touch 1 " + (130 + dx) + "," + (310 + dy)), seen);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5 so a single step up is measurable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        DoodleGlobals.input.onKey(view, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(t, t + 300, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0));
        DoodleGlobals.input.onKey(view, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(t, t + 350, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, 0));
        // The press is a down and an up of the same key, and the volume rises by one, not two.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // one step a press
    }

    @Test
    public void animationsAtlasAndGlyphsLoadFromResources() {
        // The cursor created from the animation holds the playback state; the animation itself
        // only supplies actions and frames.
        Animation player = Animation.loadAnimation(0x7f020006);
        FrameCursor cursor = player.createCursor();
        cursor.setAction(0x7f09006d); // jump: one frame, then normal
        assertEquals(1, cursor.getFrame());
        // 150 ms is enough for the jump action to end, so the cursor switches to its follow-on
        // action and restarts at frame 0.
        cursor.update(150);
        assertEquals(0x7f09006e, cursor.getAction());
        assertEquals(0, cursor.getFrame());
        cursor.setAction(0x7f090072); // land is held
        // A held action stops at its last frame, 4, however long the update.
        cursor.update(10000);
        assertEquals(4, cursor.getFrame());

        TextureAtlas atlas = TextureAtlas.load();
        assertEquals(0, atlas.getIndex("balloon_ball"));
        assertEquals(1, atlas.getIndex("balloon_basket"));

        SpriteBatch batch = new SpriteBatch((byte) 0);
        gpu.recording = true;
        // Five characters give five quads; 30 indices at 196 is five quads of two triangles (six
        // indices) each. 4 is GL_TRIANGLES and 5123 GL_UNSIGNED_SHORT.
        GlyphMap.load().drawChars(batch, "1,234".toCharArray(), 0, 5, 10, 10);
        // One atlas sprite is one quad, the six indices asserted at 197, drawn separately from the
        // glyphs.
        atlas.draw(batch, 100, 100, atlas.getIndex("balloon_basket"));
        batch.end();
        assertTrue(gpu.calls.contains("glDrawElements(4,30,5123)"));
        assertTrue(gpu.calls.contains("glDrawElements(4,6,5123)"));

        // new String gives distinct string instances, so the same font returned at 200 shows the
        // lookup compares the path by value.
        FontTexture font = FontManager.getInstance().getFont(24, true, new String("font/comicbd.ttf"));
        assertSame(font, FontManager.getInstance().getFont(24, true, new String("font/comicbd.ttf")));
        new TextLayout(null, font).draw(batch, 0, 0); // draws nothing
        FontTexture atlasFull = new FontTexture(Typeface.DEFAULT, 12, false, null);
        try {
            // Glyphs are requested for successive characters until the 256 px atlas has no room;
            // the loop only ends through the exception, whose message is checked at 209.
            for (char c = 1; ; c++) {
                Glyph glyph = atlasFull.getGlyph(c);
                assertTrue(glyph.texY + glyph.texHeight <= 256); // each cell lies inside the 256 px atlas
            }
        } catch (RuntimeException full) {
            assertEquals("Texture in Font is not big enough", full.getMessage());
        }
    }

    @Test
    public void spriteBatchStartsANewBatchOnEachTextureAndShapesDrawOneRectangle() {
        Texture a = AnimationCache.getInstance().getTextureByName("pause.png");
        Texture b = AnimationCache.getInstance().getTextureByName("stick.png");
        SpriteBatch batch = new SpriteBatch((byte) 0);
        gpu.recording = true;
        // Two draws with texture a, then one with b: the change of texture must flush a's batch
        // first.
        batch.begin();
        batch.draw(a, 0, 0);
        batch.draw(a, 50, 0, 20, 20);
        batch.draw(b, 0, 100);
        batch.end();
        // each batch: the texture bound last, then its quads as indexed triangles
        List<String> draws = new ArrayList<String>();
        String bound = null;
        for (String call : gpu.calls) {
            if (call.startsWith("glBindTexture")) bound = call;
            if (call.startsWith("glDrawElements")) draws.add(bound + " " + call);
        }
        // a's two quads make 12 indices and b's one quad 6.
        assertEquals(2, draws.size());
        assertTrue(draws.get(0).endsWith("glDrawElements(4,12,5123)"));
        assertTrue(draws.get(1).endsWith("glDrawElements(4,6,5123)"));
        // Compares the bind calls, so the two batches bound different textures.
        assertNotEquals(draws.get(0).split(" ")[0], draws.get(1).split(" ")[0]);

        // The surface size is what the shape renderer's screen transform is built from.
        activity.onSurfaceChanged(gpu.gl, 480, 800);
        ShapeRenderer shapes = new ShapeRenderer((byte) 0);
        gpu.calls.clear();
        shapes.begin(ShapeType.FilledRectangle);
        shapes.filledRect(800);
        shapes.end();
        // drawn through the screen's transform, though none was set
        assertArrayEquals(new Matrix4().setOrtho2D(480, 800).values, ((Matrix4) GameHost.field(shapes, ShapeRenderer.class, "combined")).values, 0);
        shapes.begin(ShapeType.FilledRectangle);
        shapes.filledRect(800);
        shapes.end();
        // A second way to draw the same rectangle: set type and height, then fill, with no begin
        // or end.
        shapes.setShapeType(ShapeType.FilledRectangle);
        shapes.setHeight(800);
        shapes.fill();
        int rectangles = 0;
        for (String call : gpu.calls) {
            // One filled rectangle is two triangles, six vertices from offset 0, so three
            // rectangles give three such calls.
            if (call.equals("glDrawArrays(4,0,6)")) rectangles++;
        }
        assertEquals(3, rectangles);

        // One attribute of two floats per vertex and no index buffer.
        MeshBatch unindexed = new MeshBatch(1, new VertexAttribute(0, 2, "a_position"));
        // Six floats are three (x, y) vertices.
        unindexed.setVertices(new float[] {0, 0, 10, 0, 0, 10}, 6);
        // Without indices, drawing three vertices must go through glDrawArrays rather than
        // glDrawElements.
        unindexed.drawTriangles(3);
        assertTrue(gpu.calls.contains("glDrawArrays(4,0,3)"));
    }

    @Test
    public void spriteBatchClampsColoursAboveOneToWhiteAndIsWhiteAgainAfterAPressedButton() {
        SpriteBatch batch = new SpriteBatch((byte) 0);
        batch.setColor(1.2f, 1.2f, 1.2f, 1);
        // toFloatBits packs the four components into one float; delta 0 asks for the same packed
        // value, so 1.2 must have been clamped to 1.
        assertEquals(Color.toFloatBits(1, 1, 1, 1), (Float) GameHost.field(batch, SpriteBatch.class, "color"), 0);

        Button button = new Button(0, 0, 50, 50);
        button.setImages(new TextureRegion(AnimationCache.getInstance().getTextureByName("pause.png")), null);
        // Dimmed, then pressed inside its 50x50 area at (10, 10), so the draw below takes the dim
        // and pressed path.
        button.dim();
        button.onTouchDown(10, 10, null);
        batch.begin();
        button.draw(batch); // drawn dim
        // After drawing the button, the batch colour is white again for whatever is drawn next.
        assertEquals(Color.toFloatBits(1, 1, 1, 1), (Float) GameHost.field(batch, SpriteBatch.class, "color"), 0);
    }
}
