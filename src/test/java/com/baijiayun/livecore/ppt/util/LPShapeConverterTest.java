/*
 * Round-trip tests for LPShapeConverter between whiteboard Shapes and LPShapeModel on an 800×600
 * board offset by (50, 20), plus exact round trips through LPPointCodec. trip converts a shape to
 * a model with the given encoding argument and checks the recorded encodeType. It then converts
 * back and checks that the identity fields survive. near compares floats within 0.05, so small
 * losses from scaling coordinates are tolerated.
 */
package com.baijiayun.livecore.ppt.util;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.livecore.context.LPConstants.ShapeType;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LPShapeConverterTest {
    /**
     * Board width and height plus the X and Y offsets, passed the same way to both conversion
     * directions.
     */
    static final int W = 800, H = 600, X = 50, Y = 20;

    static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        // The alpha is set from the top byte of the ARGB value; for 0x05FF0000 that is 5.
        p.setAlpha(color >>> 24);
        p.setStrokeWidth(4);
        return p;
    }

    /**
     * Gives each shape the same id, number and name for trip to check. Number and name matter
     * because a model missing either converts back to null.
     */
    static <T extends Shape> T id(T s, float x, float y) {
        s.id = "s1";
        s.number = "7";
        s.name = "Li";
        s.setSourcePoint(new PointF(x, y));
        return s;
    }

    static Shape trip(Shape s, int enc) {
        LPShapeModel m = LPShapeConverter.getModelFromShape(s, W, H, X, Y, enc);
        // Encoding argument 0 is recorded as encodeType 2, and 1 as encodeType 0; this is checked
        // only when the model carries points.
        if (m.points != null) assertEquals(enc == 0 ? 2 : 0, m.encodeType);
        Shape r = LPShapeConverter.getShapeFromModel(m, W, H, X, Y);
        assertEquals("s1", r.id);
        assertEquals("7", r.number);
        assertEquals("Li", r.name);
        return r;
    }

    static void near(float e, float a) {
        assertEquals(e, a, 0.05f);
    }

    static void near(List<PointF> e, List<PointF> a) {
        assertEquals(e.size(), a.size());
        for (int i = 0; i < e.size(); i++) {
            near(e.get(i).x, a.get(i).x);
            near(e.get(i).y, a.get(i).y);
        }
    }

    @Test
    public void shapesRoundTripInBothEncodings() {
        // Each shape kind is round-tripped under both encoding arguments, 0 and 1.
        for (int enc = 0; enc < 2; enc++) {
            DoodleShape d = id(new DoodleShape(paint(0xFF3366CC), null, 30), 0, 0);
            d.setPoints(new ArrayList<>(Arrays.asList(new PointF(100.3f, 200.7f), new PointF(333.3f, 444.4f))));
            d.setSmooth(true);
            DoodleShape d2 = (DoodleShape) trip(d, enc);
            near(d.getPoints(), d2.getPoints());
            assertTrue(d2.isSmooth());
            assertFalse(d2.autoClosePath);
            assertEquals(0xFF3366CC, d2.getPaint().getColor());
            near(30, d2.rotateAngle);

            // A filled rectangle comes back as a DoodleShape with a closed path and a fill paint,
            // and its corner points are kept.
            RectShape rect = id(new RectShape(paint(0xFF00FF00), true), 120, 80);
            rect.setWidth(200);
            rect.setHeight(100);
            rect.getFillPaint().setAlpha(255);
            DoodleShape r2 = (DoodleShape) trip(rect, enc);
            assertTrue(r2.autoClosePath);
            assertNotNull(r2.getFillPaint());
            near(rect.getPoints(), r2.getPoints());

            TextShape t = id(new TextShape(paint(0xFFFF0000)), 300, 400);
            t.getPaint().setTextSize(24);
            t.setText("hi\nthere");
            t.setTextItalic("italic");
            TextShape t2 = (TextShape) trip(t, enc);
            assertEquals("hi\nthere", t2.getText());
            assertEquals("italic", t2.getFontItalic());
            assertEquals(0xFFFF0000, t2.getPaint().getColor());
            near(24, t2.getTextSize());
            near(t.getSourcePoint().x, t2.getSourcePoint().x);
            near(t.getSourcePoint().y, t2.getSourcePoint().y);

            OvalShape o = id(new OvalShape(paint(0xFF0000FF), false), 210, 110);
            o.setWidth(160);
            o.setHeight(90);
            o.setAngle(45);
            OvalShape o2 = (OvalShape) trip(o, enc);
            near(160, o2.getWidth());
            near(90, o2.getHeight());
            near(45, o2.rotateAngle);
            near(210, o2.getSourcePoint().x);
            near(110, o2.getSourcePoint().y);

            // Width 400 and height 200 come back with ratio 0.5, that is 200 / 400.
            BitmapShape b = id(new BitmapShape(paint(0xFF000000), 90), 150, 60);
            b.setUrl("http://h/p.png");
            b.setWidth(400);
            b.setHeight(200);
            BitmapShape b2 = (BitmapShape) trip(b, enc);
            assertEquals("http://h/p.png", b2.getUrl());
            near(400, b2.getWidth());
            near(200, b2.getHeight());
            near(0.5f, b2.getRatio());
            near(90, b2.rotateAngle);
            near(b.getPoints(), b2.getPoints());

            LaserShape l = id(new LaserShape(paint(0xFFFF0000)), 500, 300);
            Shape l2 = trip(l, enc);
            assertTrue(l2 instanceof LaserShape);
            near(500, l2.getSourcePoint().x);
            near(300, l2.getSourcePoint().y);
        }
        // After the loop, a model whose number or name is cleared converts to null.
        LPShapeModel m = LPShapeConverter.getModelFromShape(id(new LaserShape(null), 1, 1), W, H, X, Y, 0);
        m.number = null;
        assertNull(LPShapeConverter.getShapeFromModel(m, W, H, X, Y));
        m.number = "7";
        m.name = null;
        assertNull(LPShapeConverter.getShapeFromModel(m, W, H, X, Y));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real Paint: setColor replaces the alpha
    public void colourRatioAngleAndDashRules() {
        // Source point (250, 140) minus the offsets gives (200, 120). Over 800×600 that is 0.25
        // and 0.2, written with four decimals.
        DoodleShape d = id(new DoodleShape(paint(0xFF3366CC), null, 90), 250, 140);
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // ratios keep a dot whatever the locale
        LPShapeModel m;
        try {
            m = LPShapeConverter.getModelFromShape(d, W, H, X, Y, 1);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("#3366cc", m.strokeStyle);
        assertEquals("0.2500", m.x);
        assertEquals("0.2000", m.y);
        // The 90 degree angle is sent as π/2 radians.
        assertEquals(Math.PI / 2, m.rotate, 1e-5);
        // The stroke colour is lower-case hex of RGB only. Colour 0 gives #000000, and the alpha 5
        // of 0x05FF0000 is dropped, giving #ff0000.
        assertEquals("#000000", LPShapeConverter.getModelFromShape(id(new DoodleShape(paint(0), null, 0), 0, 0), W, H, X, Y, 1).strokeStyle);
        assertEquals("#ff0000", LPShapeConverter.getModelFromShape(id(new DoodleShape(paint(0x05FF0000), null, 0), 0, 0), W, H, X, Y, 1).strokeStyle);

        RectShape r = id(new RectShape(paint(0x800000FF), true), 0, 0);
        r.getFillPaint().setAlpha(128);
        m = LPShapeConverter.getModelFromShape(r, W, H, X, Y, 1);
        assertEquals("#0000ff", m.strokeStyle);
        // The fill colour is upper-case hex, and the fill alpha becomes the fraction 128/255. Back
        // on the shape the alpha is again within 1 of 128.
        assertEquals("#0000FF", m.fillStyle);
        assertEquals(128 / 255f, m.fillAlpha, 1e-6);
        assertEquals(128, ((DoodleShape) LPShapeConverter.getShapeFromModel(m, W, H, X, Y)).getFillPaint().getAlpha(), 1);

        // The same model is reused as an oval. 0.7854 rad comes back as 45 degrees, and dashType 0
        // leaves the paint with no path effect.
        m.name = ShapeType.Oval;
        m.width = m.height = "0.1";
        m.dashType = 0;
        m.fillAlpha = 0f;
        m.rotate = 0.7854f;
        OvalShape o = (OvalShape) LPShapeConverter.getShapeFromModel(m, W, H, X, Y);
        assertEquals(45f, o.rotateAngle, 0);
        assertNull(o.getPaint().getPathEffect());
        // A full turn of 2π comes back as 0 degrees, and dashType 1 installs a DashPathEffect.
        m.rotate = (float) (2 * Math.PI);
        m.dashType = 1;
        o = (OvalShape) LPShapeConverter.getShapeFromModel(m, W, H, X, Y);
        assertEquals(0f, o.rotateAngle, 0);
        assertTrue(o.getPaint().getPathEffect() instanceof DashPathEffect);
        // fillAlpha 0.5 gives the stroke paint alpha 127, since 0.5 × 255 = 127.5 ends as 127.
        m.fillAlpha = 0.5f;
        assertEquals(127, LPShapeConverter.getShapeFromModel(m, W, H, X, Y).getPaint().getAlpha());
    }

    @Test
    public void pointCodecRoundTripsExactly() {
        // The values have many significant digits, a tiny negative and a large magnitude; the
        // decode must equal them exactly (delta 0).
        ArrayList<PointF> ps = new ArrayList<>(Arrays.asList(new PointF(0.123456789f, -1e-7f), new PointF(1f / 3, 12345.678f)));
        ArrayList<PointF> back = LPPointCodec.decode(LPPointCodec.encode(ps));
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(ps.get(i).x, back.get(i).x, 0);
            assertEquals(ps.get(i).y, back.get(i).y, 0);
        }
        // An empty list encodes to an empty string, and decoding that gives an empty list.
        assertEquals("", LPPointCodec.encode(new ArrayList<PointF>()));
        assertTrue(LPPointCodec.decode("").isEmpty());
    }
}
