/*
 * Checks how a dialog's priority decides when it shows. A Low dialog waits until the one showing
 * is dismissed, and a High one goes before Low ones still waiting. A Normal one shows at once
 * beside them. After show() or dismiss() each test polls with idleUntil before asserting, since
 * the change arrives later on the main looper.
 */
package com.m4399.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogExecutorTest {

    /**
     * A dialog holding a plain text view, with its priority fixed at construction and Low unless
     * given.
     */
    static class LowDialog extends CommonLayoutDialog {
        private final DialogPriority priority;

        LowDialog(Activity activity, String text) {
            this(activity, text, DialogPriority.Low);
        }

        LowDialog(Activity activity, String text, DialogPriority priority) {
            super(activity);
            this.priority = priority;
            TextView view = new TextView(activity);
            view.setText(text);
            setContentView(view);
        }

        @Override
        public DialogPriority getPriority() {
            return priority;
        }
    }

    /** Runs the main looper until the condition holds; the executor's thread posts to it. */
    private static void idleUntil(int rounds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void queuedDialogWaitsUntilTheShowingOneIsDismissed() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LowDialog first = new LowDialog(activity, "first");
        LowDialog second = new LowDialog(activity, "second");

        first.show();
        second.show();
        idleUntil(500, first::isShowing);
        assertTrue(first.isShowing());
        // Only 50 rounds here: enough to see second stay hidden while first is up, without waiting
        // the full 500.
        idleUntil(50, second::isShowing);
        assertFalse(second.isShowing());

        first.dismiss();
        idleUntil(500, second::isShowing);
        assertTrue(second.isShowing());
        assertFalse(first.isShowing());
        second.dismiss();
    }

    @Test
    public void highDialogGoesAheadOfTheQueuedLowOnes() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LowDialog first = new LowDialog(activity, "first");
        LowDialog low = new LowDialog(activity, "low");
        LowDialog high = new LowDialog(activity, "high", DialogPriority.High);

        first.show();
        idleUntil(500, first::isShowing);
        low.show();
        high.show();
        first.dismiss();
        // Waits for either one to appear so the assertions can tell which went first.
        idleUntil(500, () -> high.isShowing() || low.isShowing());
        assertTrue(high.isShowing());
        assertFalse(low.isShowing());

        high.dismiss();
        idleUntil(500, low::isShowing);
        assertTrue(low.isShowing());
        low.dismiss();
    }

    @Test
    public void normalDialogShowsAtOnceWhileAQueuedOneShows() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LowDialog low = new LowDialog(activity, "low");
        LowDialog normal = new LowDialog(activity, "normal", DialogPriority.Normal);

        low.show();
        idleUntil(500, low::isShowing);
        normal.show();
        // Asserted straight after show(), with no looper idling: a Normal dialog is already
        // showing, alongside the Low one.
        assertTrue(normal.isShowing());
        assertTrue(low.isShowing());
        normal.dismiss();
        low.dismiss();
    }
}
