/*
 * Holds one static integer constant, named as a dialog layout resource id.
 */
package app.res;

public final class ResIds {
  public static final int dialogLayoutRes = 2131558493;
}
