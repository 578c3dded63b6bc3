/*
 * Holds a chapter's text, metadata and per-line timing, and maps a playback position to the line
 * showing at that moment. computeOffsets turns the per-line durations into cumulative end times
 * only when needed and caches them. The cache stays until setLines, setDurations or
 * setFixedDuration clears it. locate falls back on the single fixed duration when there are no
 * matching durations. clone gives a shallow copy that shares the lists and the offsets array with
 * the original.
 */
package app.timing;

import java.util.ArrayList;

public class Chapter implements Cloneable {

    public String title;
    public String subtitle;
    public String artist;
    public String album;
    public String tag;

    /**
     * Scaled by getScale, divided by 4 for the tagged case.
     */
    public int baseValue;
    public int sortOrder;

    public float weight;
    /**
     * Length of every line, used by locate only when no usable per-line durations exist.
     */
    private int fixedDuration;
    private ArrayList<String> lines;

    public ArrayList<String> words;
    private ArrayList<String> imagePaths;
    private ArrayList<Integer> durations;

    /**
     * Null means not yet computed; entry i is the end time of line i, e.g. durations 3, 5, 2 give
     * offsets 3, 8, 10 and totalDuration 10.
     */
    private int[] offsets = null;
    private int totalDuration = 0;

    /**
     * Returns at once while the cache is set; durations count only when their count matches the
     * line count, otherwise offsets become empty and totalDuration 0, which sends locate to the
     * fixed-duration path.
     */
    private void computeOffsets() {
        if (offsets != null) {
            return;
        }
        if (durations != null && lines != null && durations.size() == lines.size()) {
            int n = durations.size();
            offsets = new int[n];
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += durations.get(i).intValue();
                offsets[i] = sum;
            }
            totalDuration = sum;
        } else {
            offsets = new int[0];
            totalDuration = 0;
        }
    }

    @Override
    public Chapter clone() {
        // super.clone is shallow, and the fallback below copies the same references field by
        // field.
        try {
            return (Chapter) super.clone();
        } catch (Throwable e) {
            e.printStackTrace();
            Chapter copy = new Chapter();
            copy.title = this.title;
            copy.subtitle = this.subtitle;
            copy.artist = this.artist;
            copy.album = this.album;
            copy.tag = this.tag;
            copy.baseValue = this.baseValue;
            copy.sortOrder = this.sortOrder;
            copy.weight = this.weight;
            copy.fixedDuration = this.fixedDuration;
            copy.lines = this.lines;
            copy.words = this.words;
            copy.imagePaths = this.imagePaths;
            copy.durations = this.durations;
            copy.offsets = this.offsets;
            copy.totalDuration = this.totalDuration;
            return copy;
        }
    }

    public float getScale() {
        // When tag equals the decoded marker string the value is quartered, e.g. baseValue 10
        // gives 2.5; otherwise 10.0.
        if (app.lifecycle.TextDecoder.decode("cw==", "testflag").equals(tag)) {
            return baseValue / 4.0f;
        }
        return (float) baseValue;
    }

    // Low byte of the result is the line index, the higher bits the time left until the next line.
    public int locate(int position) {
        // Must run first so totalDuration and offsets reflect the current lines and durations.
        computeOffsets();
        int result = 256000;
        if (totalDuration == 0) {
            int n = lines == null ? 0 : lines.size();
            if (n != 0 && fixedDuration != 0) {
                int idx = position / fixedDuration;
                int remainder = n;
                result = (idx % remainder) + (((((idx + 1) * fixedDuration) - position) << 8));
            }
        } else {
            // Wrapping by the total makes playback loop, e.g. offsets 3, 8, 10 and position 14
            // give pos 4, first boundary above it is 8 at i = 1, result 1 + (4 << 8) = 1025.
            int pos = position % totalDuration;
            if (offsets.length != 0) {
                int i = 0;
                while (true) {
                    if (i >= offsets.length) {
                        result = 256000;
                        break;
                    }
                    int boundary = offsets[i];
                    if (pos < boundary) {
                        result = i + (((boundary - pos) << 8));
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    public String getLine(int idx) {
        // Expects lines to be set; any index outside the list yields an empty string.
        if (lines.size() > idx) {
            if (idx >= 0) {
                return lines.get(idx);
            }
        }
        return "";
    }

    public ArrayList<String> getLines() {
        return lines;
    }

    public void setLines(ArrayList<String> value) {
        // Each timing setter drops the cached offsets so the next locate recomputes them.
        offsets = null;
        lines = value;
    }

    public void setFixedDuration(int value) {
        offsets = null;
        fixedDuration = value;
    }

    public void setDurations(ArrayList<Integer> value) {
        offsets = null;
        durations = value;
    }

    /** The frames of the exercise's demonstration, as asset paths. */
    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }
}
