/*
 * Tests the wheel renderer and the step from a stopped wheel to a task. A Proxy stands in for GL10
 * and keeps only the vertex array handed to glVertexPointer, so the test can measure the wheel's
 * drawn angle and centre. The second test starts a game with every category and stops the wheel on
 * sector 3 directly, checking the task screen's category, player and title.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;

import com.telnonia.app.wheel.GameListener.GameData;
import com.telnonia.app.wheel.fragment.GamePlayTaskFragment;
import com.telnonia.app.wheel.fragment.GamePlayWheelFragment;
import com.telnonia.app.wheel.model.Player;
import com.telnonia.app.wheel.view.WheelRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    /** The vertices of the last batch: x, y, u, v for each corner, the wheel first. */
    private float[] vertices;

    /** No GL runs here: this GL10 keeps the vertices it is given and answers nothing. */
    private GL10 gl() {
        // Returning null fits only void or object-returning methods; a GL10 method returning a
        // primitive would make the proxy throw NullPointerException.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("glVertexPointer")) {
                        // args[3] is the pointer buffer; duplicate() lets it be rewound and read
                        // without moving the renderer's own position.
                        FloatBuffer buffer = ((FloatBuffer) args[3]).duplicate();
                        buffer.position(0);
                        vertices = new float[buffer.limit()];
                        buffer.get(vertices);
                    }
                    return null;
                });
    }

    @Test
    public void touchOnTheButtonSpinsToTheReportedSector() throws InterruptedException {
        MainActivity activity = launch();
        GL10 gl = gl();
        List<String> events = new ArrayList<>();
        WheelRenderer renderer = new WheelRenderer(activity);
        renderer.setSpinningListener(new WheelRenderer.SpinningListener() {
            public void requestRender() {
            }

            public void onSpinStarted() {
                events.add("started");
            }

            public void onSpinEnded(int winner) {
                events.add("winner " + winner);
            }
        });
        renderer.onSurfaceCreated(gl, null);
        // A 400 by 600 surface puts its centre at (200, 300), the point touched below.
        renderer.onSurfaceChanged(gl, 400, 600);
        renderer.onDrawFrame(gl);

        // A press near the corner is away from the button and must report nothing.
        renderer.onTouchDown(20, 20);
        assertTrue(events.isEmpty());
        renderer.onTouchDown(200, 300);
        renderer.onTouchUp();
        renderer.onTouchDown(200, 300);
        // By the second press at the centre, exactly one start has been reported, so the first
        // press-and-release did not start a second spin.
        assertEquals(List.of("started"), events);

        // The renderer times the spin by the real clock: at most three seconds.
        for (int frame = 0; frame < 200 && events.size() < 2; frame++) {
            Thread.sleep(25);
            renderer.onDrawFrame(gl);
        }
        assertEquals(2, events.size());
        int winner = Integer.parseInt(events.get(1).substring("winner ".length()));
        assertTrue(winner >= 1 && winner <= 12);
        // The wheel's bottom edge, from its lower left to its lower right corner, gives its rotation.
        double rotation = Math.toDegrees(Math.atan2(vertices[5] - vertices[1], vertices[4] - vertices[0]));
        // Twelve sectors of 30 degrees each; the difference is folded into [-180, 180), so
        // rotation 95 with winner 4 gives 95 - 90 = 5, then (5 + 540) % 360 - 180 = 5, within half
        // a sector.
        double off = ((rotation - 30 * (winner - 1)) % 360 + 540) % 360 - 180;
        assertTrue("rotation " + rotation + " for winner " + winner, Math.abs(off) <= 15);
        // The wheel is drawn around the centre of the surface.
        assertEquals(200, (vertices[0] + vertices[8]) / 2, 0.01);
        assertEquals(300, (vertices[1] + vertices[9]) / 2, 0.01);
    }

    @Test
    public void stoppedWheelShowsATaskOfTheSlotsCategory() {
        MainActivity activity = launch();
        List<Player> players = activity.getPlayers();
        players.get(0).name = "Ann";
        players.get(1).name = "Bob";
        activity.setGameCategories(activity.getAllCategories());
        activity.startGame();
        GameData data = activity.getGameData();
        // The game data loads off the test thread; waitFor() polls until dataLoaded is set before
        // the wheel fragment is looked up.
        waitFor(() -> data.dataLoaded);
        GamePlayWheelFragment wheel =
                (GamePlayWheelFragment) activity.getSupportFragmentManager().findFragmentByTag("wheel");

        wheel.onStopSpinning(3);
        idle();
        GamePlayTaskFragment task = main(activity);
        // Sector numbers start at 1, so sector 3 reads data.wheel at index 2.
        assertEquals(data.wheel.get(2).longValue(), task.category.id);
        assertEquals(task.category.id, task.task.categoryId);
        assertSame(players.get(data.playerIdx), task.player);
        assertEquals("Ann", activity.getTitle());
    }
}
