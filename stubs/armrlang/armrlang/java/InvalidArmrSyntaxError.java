// Stands in for the outside rule-language library armrlang.
package armrlang.java;

/** A text that does not follow the syntax. */
public class InvalidArmrSyntaxError extends RuntimeException {
    public InvalidArmrSyntaxError(String message) {
        super(message);
    }
}
