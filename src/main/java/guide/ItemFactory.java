/*
 * Supplies a new page object each time the pager needs one.
 */
package guide;

/**
 * Makes one page object for the guide pager.
 */
public interface ItemFactory<T> {
    T create();
}
