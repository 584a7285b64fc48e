package com.baijiayun.livecore.ppt.util;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** The compact point encoding, tagged 2 on the wire: x, y of each point as little-endian float32, in Base64. */
public class LPPointCodec {
    // Encodes points (page ratios) to the compact Base64 string; null or empty gives "".
    static String encode(ArrayList<PointF> points) {
        if (points == null || points.isEmpty()) {
            return "";
        }
        // 8 bytes per point, two 4-byte floats; 3 points give 24 bytes, which is 32 Base64
        // characters.
        ByteBuffer buffer = ByteBuffer.allocate(points.size() * 8).order(ByteOrder.LITTLE_ENDIAN);
        for (PointF p : points) {
            buffer.putFloat(p.x).putFloat(p.y);
        }
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
    }

    // Decodes a compact Base64 string back to its points; null or empty gives an empty list.
    static ArrayList<PointF> decode(String encoded) {
        ArrayList<PointF> points = new ArrayList<>();
        if (TextUtils.isEmpty(encoded)) {
            return points;
        }
        // Malformed Base64 throws IllegalArgumentException here.
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(encoded, Base64.NO_WRAP)).order(ByteOrder.LITTLE_ENDIAN);
        // A trailing partial point is dropped: 20 bytes decode to 2 points.
        while (buffer.remaining() >= 8) {
            points.add(new PointF(buffer.getFloat(), buffer.getFloat()));
        }
        return points;
    }
}
