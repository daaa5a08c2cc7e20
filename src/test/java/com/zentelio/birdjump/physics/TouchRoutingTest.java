/*
 * Checks touch routing in plain JUnit: rectangle overlap, how TouchDispatcher gives a touch to one
 * Button, the image a Button shows after a click, ScoreLabel's slots and a Scene's layer order.
 * The button helper makes a 100 by 50 Button with an action code, whose listener appends every
 * value to values. A test then reads values back to see which buttons fired, in order.
 */
package com.zentelio.birdjump.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.zentelio.birdjump.GameHost;
import com.zentelio.birdjump.collision.RectCollision;
import com.zentelio.birdjump.geom.Rect2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TouchRoutingTest {
    private final List<Integer> values = new ArrayList<Integer>();

    private Button button(float x, float y, int code) {
        Button button = new Button(x, y, 100, 50);
        button.actionCode = code;
        button.setListener(new OnValueListener() {
            public void onValue(int value) {
                values.add(value);
            }
        });
        return button;
    }

    @Test
    public void rectanglesIntersectOnlyWhenTheyOverlap() {
        Rect2 a = new Rect2(0, 0, 10, 10);
        assertTrue(RectCollision.intersects(a, new Rect2(5, 5, 10, 10)));
        // This box only touches a at x 10, and that must not count as an overlap.
        assertFalse(RectCollision.intersects(a, new Rect2(10, 0, 10, 10)));
        assertFalse(RectCollision.intersects(a, new Rect2(0, 30, 10, 10)));
    }

    @Test
    public void dispatcherGivesDownMoveAndUpToTheRightButton() {
        TouchDispatcher dispatcher = new TouchDispatcher();
        Button left = button(0, 0, 1);
        Button right = button(200, 0, 2);
        dispatcher.addListener(left);
        dispatcher.addListener(right);

        // x 150 lies in the gap between the left button (0 to 100) and the right one (200 to 300),
        // so nothing takes the touch and false comes back.
        assertFalse(dispatcher.dispatchTouch(150, 20, 0, null));
        assertTrue(dispatcher.dispatchTouch(20, 20, 0, null));
        // dragged off the left button onto the right one, which takes the touch over
        assertTrue(dispatcher.dispatchTouch(220, 20, 2, null));
        assertTrue(dispatcher.dispatchTouch(220, 20, 1, null));
        // Only code 2 was given: the left button, which took the touch first, gave nothing when
        // the touch left it.
        assertEquals(Arrays.asList(2), values);

        // a release outside the owner's bounds gives no value
        dispatcher.dispatchTouch(20, 20, 0, null);
        dispatcher.dispatchTouch(150, 20, 1, null);
        assertEquals(Arrays.asList(2), values);
    }

    /**
     * The listener disables the button during the up. The test expects the disabled image to show
     * afterwards, so the image must follow the state the listener left behind.
     */
    @Test
    public void widgetsShowTheirLatestState() {
        final Button button = button(0, 0, 1);
        TextureRegion disabled = new TextureRegion(new Texture(), 0, 0, 1, 1);
        button.setImagesWithDisabled(new TextureRegion(new Texture(), 0, 0, 1, 1), null, disabled);
        button.setListener(new OnValueListener() {
            public void onValue(int value) {
                button.setEnabled(false);
            }
        });
        button.onTouchDown(10, 10, null);
        button.onTouchUp(10, 10, null);
        assertSame(disabled, button.currentImage);

        ScoreLabel score = new ScoreLabel(5, null);
        score.setValue(7);
        score.setValue(12345); // "2,345": every slot
        assertEquals(0, GameHost.field(score, ScoreLabel.class, "length"));
    }

    /**
     * Both layers hold a button under (10, 10), yet only layer 1's code 2 comes out. The top layer
     * is asked first, and a lower layer never sees a touch that the top layer took.
     */
    @Test
    public void sceneOffersATouchToItsTopLayerFirst() {
        Scene scene = new Scene(2) {
            public void onHide() {}
            public void onShow() {}
            public void onDispose() {}
        };
        scene.addListener(0, button(0, 0, 1));
        scene.addListener(1, button(0, 0, 2));
        assertTrue(scene.dispatchTouch(10, 10, 0, null));
        scene.dispatchTouch(10, 10, 1, null);
        assertEquals(Arrays.asList(2), values);
    }
}
