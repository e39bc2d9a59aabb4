// Stands in for the outside rule-language library armrlang.
package armrlang.java;

/** A well-formed text whose meaning is wrong (unknown name, missing part, duplicate rule name). */
public class InvalidArmrAppException extends RuntimeException {
    public InvalidArmrAppException(String message) {
        super(message);
    }
}
