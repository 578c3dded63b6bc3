/*
 * Supplies an UpdateStarter through its single getter.
 */
package app.guide;

import app.update.UpdateStarter;

public interface GuideProvider {
    UpdateStarter getGuide();
}
