/*
 * Robolectric test that lays out an AudioEditView 1000 px wide and keeps the last ScrollInfo that
 * each listener callback delivers in the thumb and cursor fields. It then drives the view with
 * synthetic touch drags and reads the fields back. After setDuration(10000) it checks that thumb
 * drags map pixels linearly onto milliseconds and that the start thumb is clamped to the end
 * thumb. It also checks that updateCursor moves the index pixel and that a cursor drag reports a
 * seek time.
 */
package com.galvania.tecordtotext.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dragging the cut range as TailoringActivity reads it. */
@RunWith(RobolectricTestRunner.class)
public class AudioEditViewTest {

    /**
     * Filled by onScrollThumb; the first assertion after setDuration reads it, so the test throws
     * NullPointerException unless setDuration itself reports the thumbs.
     */
    private AudioEditView.ScrollInfo thumb;
    /**
     * Stays null until the view reports a cursor drag; the final assertions check that one
     * arrived.
     */
    private AudioEditView.ScrollInfo cursor;

    /**
     * One gesture sharing a down time: down, one move to the midpoint, then up, 10 ms apart, all
     * at y 50, which lies inside the 100 px high layout.
     */
    private void drag(AudioEditView view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void draggingThumbsSelectsTheRangeToCut() {
        AudioEditView view = new AudioEditView(RuntimeEnvironment.getApplication());
        // Without a layout the view has zero size; the 1000 x 100 box gives the track real pixel
        // positions to drag between.
        view.layout(0, 0, 1000, 100);
        view.setOnScrollListener(new AudioEditView.OnScrollListener() {
            @Override
            public void onScrollThumb(AudioEditView.ScrollInfo info) {
                thumb = info;
            }

            @Override
            public void onScrollCursor(AudioEditView.ScrollInfo info) {
                cursor = info;
            }
        });
        view.setDuration(10000);
        // Whole length selected: the screen treats that as "nothing to cut".
        assertEquals(0, thumb.getStartTime());
        assertEquals(10000, thumb.getEndTime());
        // Pixel ends are read back from the view rather than assumed, so the test holds whatever
        // inset the thumbs leave; track is the pixel span mapped onto 0..10000 ms.
        float left = thumb.getStartPx();
        float track = thumb.getEndPx() - left;

        // A quarter of the track gives 0.25 x 10000 = 2500 ms, checked to within 1 ms and 1 px.
        drag(view, left, left + track * 0.25f);
        assertEquals(2500, thumb.getStartTime(), 1);
        assertEquals(left + track * 0.25f, thumb.getStartPx(), 1);
        drag(view, thumb.getEndPx(), left + track * 0.75f);
        assertEquals(2500, thumb.getStartTime(), 1);
        assertEquals(7500, thumb.getEndTime(), 1);
        assertEquals(left + track * 0.75f, thumb.getEndPx(), 1);
        // Integer division truncates: 2500 / 1000 = 2 and 7500 / 1000 = 7, so the half seconds are
        // dropped.
        assertEquals(2, thumb.getStartTime() / 1000); // the seconds handed to the cutter
        assertEquals(7, thumb.getEndTime() / 1000);

        // The start thumb cannot pass the end thumb.
        drag(view, thumb.getStartPx(), left + track * 0.9f);
        assertEquals(thumb.getEndTime(), thumb.getStartTime());
        // With both thumbs on one pixel, a touch one pixel to the left must grab the start thumb,
        // since the drag back then restores 2500 ms.
        drag(view, thumb.getStartPx() - 1, left + track * 0.25f);
        assertEquals(2500, thumb.getStartTime(), 1);

        // Playback past the end thumb is reported so the screen stops and rewinds.
        view.updateCursor(5000);
        assertTrue(thumb.getIndexPx() < thumb.getEndPx());
        // 8000 ms lies past the 7500 ms end thumb, so the index pixel reaches or passes the end
        // pixel.
        view.updateCursor(8000);
        assertTrue(thumb.getIndexPx() >= thumb.getEndPx());

        // Dragging the cursor asks for a seek.
        drag(view, thumb.getIndexPx(), left + track * 0.6f);
        assertNotNull(cursor);
        // 0.6 of the track maps to 0.6 x 10000 = 6000 ms; the drag starts on the index pixel, so
        // it moves the cursor and not a thumb.
        assertEquals(6000, cursor.getIndexTime(), 1);
    }
}
