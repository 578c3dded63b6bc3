/*
 * Declares an empty public class with no fields or methods.
 */
package app.config4;

public class EmptyPlaceholderTwo {
}
