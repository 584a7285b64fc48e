/*
 * Shared enum constants for the room. SmallClassTemplateType names must match the login response's
 * template string exactly, since LiveRoomImpl parses it with valueOf; LPUserType carries the
 * numeric codes 0 to 2.
 */
package com.baijiayun.livecore.context;

public final class LPConstants {
    private LPConstants() {
    }

    public enum SmallClassTemplateType {DEFAULT, ONEONONE, SECOND}

    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** Point is the laser; StraightLine, SingleArrow and ETriangle go out as Doodle. */
    public enum ShapeType {Doodle, Rect, Oval, StraightLine, SingleArrow, ETriangle, Arrow, Text, Point, Bitmap}

    public enum PPTEditMode {Normal, ShapeMode, SelectMode, EraserMode}
}
