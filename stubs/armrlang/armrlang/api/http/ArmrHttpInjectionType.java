// Stands in for the outside rule-language library armrlang.
package armrlang.api.http;

/** The kind of injection an HTTP rule looks for. */
public enum ArmrHttpInjectionType {
    SQL, XSS, COMMAND, PATH_TRAVERSAL
}
