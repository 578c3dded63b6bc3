/*
 * Holds one guide page's picture file and caption.
 */
package guide;

import java.io.File;

/**
 * One guide page: a picture from the guide folder and its caption.
 */
public class GuideItem {
    public final File image;
    public final String text;

    public GuideItem(File image, String text) {
        this.image = image;
        this.text = text;
    }
}
