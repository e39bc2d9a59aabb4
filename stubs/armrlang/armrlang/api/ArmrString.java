// Stands in for the outside rule-language library armrlang.
package armrlang.api;

public record ArmrString(String value) {
    public int length() {
        return value.length();
    }

    public boolean contains(CharSequence part) {
        return value.contains(part);
    }

    @Override
    public String toString() {
        return value;
    }
}
