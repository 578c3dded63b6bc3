/*
 * Holds plain mutable UI status values (texts, flags, counts, sizes and a ratio) that callers fill
 * through setters and read back through getters. No method validates a value or links one field to
 * another, so each getter returns exactly what was last set.
 */
package app.state;

public class StatusData {
  /**
   * mode and target have no accessors, so callers read and write these public fields directly, and
   * both start at 0.
   */
  public int mode;
  private CharSequence title;
  private CharSequence subtitle;
  private CharSequence summary;
  private boolean enabled;
  private boolean selected;
  private boolean visible;
  private String label;
  private int steps;
  private int count;
  /**
   * count and total are stored independently: nothing keeps count within total or either
   * non-negative, so code deriving a progress figure from them must guard against total being 0.
   */
  private int total;
  private float ratio;
  private int topMargin;
  private int bottomMargin;
  private int heightPx;
  public int target;
  /**
   * Starts at 0 explicitly, the same value Java would give. Text fields start null and flags false
   * until set.
   */
  private int state = 0;

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setSubtitle(CharSequence subtitle) {
    this.subtitle = subtitle;
  }

  public void setSteps(int steps) {
    this.steps = steps;
  }

  public int getState() {
    return state;
  }

  public CharSequence getSummary() {
    return summary;
  }

  public int getCount() {
    return count;
  }

  public int getTotal() {
    return total;
  }

  public int getHeightPx() {
    return heightPx;
  }

  public int getTopMargin() {
    return topMargin;
  }

  public int getBottomMargin() {
    return bottomMargin;
  }

  public float getRatio() {
    return ratio;
  }

  public CharSequence getTitle() {
    return title;
  }

  public CharSequence getSubtitle() {
    return subtitle;
  }

  public int getSteps() {
    return steps;
  }

  public String getLabel() {
    return label;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public boolean getSelected() {
    return selected;
  }

  public boolean getVisible() {
    return visible;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setSummary(CharSequence summary) {
    this.summary = summary;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setHeightPx(int heightPx) {
    this.heightPx = heightPx;
  }

  public void setTopMargin(int topMargin) {
    this.topMargin = topMargin;
  }

  public void setBottomMargin(int bottomMargin) {
    this.bottomMargin = bottomMargin;
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
