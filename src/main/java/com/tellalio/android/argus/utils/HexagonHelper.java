package com.tellalio.android.argus.utils;

import android.graphics.Path;
import android.graphics.PointF;

/** The outline of a pointy-top hexagon filling a box, with rounded corners. */
public final class HexagonHelper {

    private HexagonHelper() {
    }

    /**
     * The hexagon with a vertex at the top and bottom centers and its flat sides on the box's
     * left and right edges; each corner is rounded with the radius (pixels).
     */
    public static Path buildHexagonPath(float width, float height, float cornerRadius) {
        PointF[] vertices = {
                new PointF(width / 2f, 0f),
                new PointF(width, height / 4f),
                new PointF(width, height * 3f / 4f),
                new PointF(width / 2f, height),
                new PointF(0f, height * 3f / 4f),
                new PointF(0f, height / 4f)
        };
        Path path = new Path();
        int count = vertices.length;
        for (int i = 0; i < count; i++) {
            PointF previous = vertices[(i + count - 1) % count];
            PointF vertex = vertices[i];
            PointF next = vertices[(i + 1) % count];
            PointF start = towards(vertex, previous, cornerRadius);
            PointF end = towards(vertex, next, cornerRadius);
            if (i == 0) {
                path.moveTo(start.x, start.y);
            } else {
                path.lineTo(start.x, start.y);
            }
            path.quadTo(vertex.x, vertex.y, end.x, end.y);
        }
        path.close();
        return path;
    }

    /** The point at distance from `from` on the way to `to`, at most half way. */
    private static PointF towards(PointF from, PointF to, float distance) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0f) {
            return new PointF(from.x, from.y);
        }
        float fraction = Math.min(distance / length, 0.5f);
        return new PointF(from.x + dx * fraction, from.y + dy * fraction);
    }
}
