// Stands in for the outside rule-language library armrlang.
package armrlang.java;

import armrlang.api.ArmrString;

/** The stand-in uses plain Java booleans and ints, so the conversions are identities. */
public final class ArmrPrimitives {
    private ArmrPrimitives() {
    }

    public static int toJavaInt(int value) {
        return value;
    }

    public static boolean toJavaBoolean(boolean value) {
        return value;
    }

    public static ArmrString newArmrString(String value) {
        return new ArmrString(value);
    }
}
