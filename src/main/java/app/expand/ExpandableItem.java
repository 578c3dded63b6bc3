/*
 * Contract for items that can report whether they are currently expanded.
 */
package app.expand;

public interface ExpandableItem {
	boolean isExpanded();
}
