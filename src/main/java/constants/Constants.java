/*
 * Holds one shared constant built from a single space.
 */
package constants;

import java.io.Serializable;

import c5.a_2;

public class Constants implements Serializable {
    public static final a_2 SEPARATOR = new a_2(" ");
}
