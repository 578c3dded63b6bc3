/*
 * Sorts named values into buckets by their runtime type: orientation items into portrait or
 * landscape, banners, OvvStatistic entries ordered by sort value, ViewStat sections, and
 * everything else. addItem is the routing point, and merge folds another collection in, turning
 * percentage end times into start times when a duration is given. Getters hand out copies.
 */
package ads4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SlotCollection {
    public final Set<Banner> banners;
    public final Comparator<OvvStatistic> comparator;
    public final Set<NamedValue> items;
    public final Set<NamedValue> landscapeItems;
    public final Set<NamedValue> portraitItems;
    /**
     * addItem inserts each entry at its sorted position, keeping this list descending by sort
     * value.
     */
    public final List<OvvStatistic> sortedItems;
    public final List<ViewStat> sections;

    public SlotCollection() {
        this.items = new HashSet();
        this.banners = new HashSet();
        this.portraitItems = new HashSet();
        this.landscapeItems = new HashSet();
        this.sortedItems = new ArrayList();
        this.sections = new ArrayList();
        // Descending order
        this.comparator = (first, second) -> Comparisons.compare(second.getSortValue(), first.getSortValue());
    }

    public static SlotCollection create() {
        return new SlotCollection();
    }

    public ArrayList<ViewStat> getSections() {
        return new ArrayList<>(this.sections);
    }

    public List<NamedValue> getItemsByOrientation(String str) {
        // Any string other than "portrait" returns the landscape items.
        return new ArrayList(str.equals("portrait") ? this.portraitItems : this.landscapeItems);
    }

    public void addBanners(ArrayList<Banner> arrayList) {
        this.banners.addAll(arrayList);
    }

    public void addItems(List<NamedValue> list) {
        for (NamedValue namedValue : list) {
            addItem(namedValue);
        }
    }

    public void addItem(NamedValue namedValue) {
        if (namedValue instanceof OrientationItem) {
            String orientationValue = ((OrientationItem) namedValue).getOrientationValue();
            // An orientation item with any other value is dropped.
            if ("landscape".equals(orientationValue)) {
                this.landscapeItems.add(namedValue);
                return;
            } else {
                if ("portrait".equals(orientationValue)) {
                    this.portraitItems.add(namedValue);
                    return;
                }
                return;
            }
        }
        if (namedValue instanceof Banner) {
            this.banners.add((Banner) namedValue);
            return;
        }
        if (namedValue instanceof OvvStatistic) {
            OvvStatistic ovvStatistic = (OvvStatistic) namedValue;
            // A negative result encodes the insertion point as -(point) - 1, so -3 gives index 2;
            // an equal sort value lands at one matching position, so ties have no set order.
            int binarySearch = Collections.binarySearch(this.sortedItems, ovvStatistic, this.comparator);
            if (binarySearch < 0) {
                binarySearch = (-binarySearch) - 1;
            }
            this.sortedItems.add(binarySearch, ovvStatistic);
            return;
        }
        if (namedValue instanceof ViewStat) {
            this.sections.add((ViewStat) namedValue);
        } else {
            this.items.add(namedValue);
        }
    }

    public void merge(SlotCollection slotCollection, float duration) {
        this.items.addAll(slotCollection.items);
        this.sections.addAll(slotCollection.sections);
        this.portraitItems.addAll(slotCollection.portraitItems);
        this.landscapeItems.addAll(slotCollection.landscapeItems);
        // Without a positive duration, banners and stats are copied as they are.
        if (duration <= 0.0f) {
            this.banners.addAll(slotCollection.banners);
            this.sortedItems.addAll(slotCollection.sortedItems);
            return;
        }
        for (Banner banner : slotCollection.banners) {
            float endTime = banner.getEndTime();
            if (endTime >= 0.0f) {
                // An end time of 0 or more is read as a percent of duration: 25 with duration 40
                // gives start time 10, and the end time is cleared to -1. The objects are changed
                // in place, so the other collection sees the new times too.
                banner.setStartTime((endTime * duration) / 100.0f);
                banner.setEndTime(-1.0f);
            }
            addItem(banner);
        }
        for (OvvStatistic ovvStatistic : slotCollection.sortedItems) {
            float statEndTime = ovvStatistic.getEndTime();
            if (statEndTime >= 0.0f) {
                ovvStatistic.setStartTime((statEndTime * duration) / 100.0f);
                ovvStatistic.setEndTime(-1.0f);
            }
            // Goes through addItem so each stat keeps the sorted order.
            addItem(ovvStatistic);
        }
    }

    public ArrayList<OvvStatistic> getSortedItems() {
        return new ArrayList<>(this.sortedItems);
    }

    public ArrayList<NamedValue> getItemsByType(String str) {
        ArrayList<NamedValue> arrayList = new ArrayList<>();
        for (NamedValue namedValue : this.items) {
            // Matches on getName; since items is a HashSet, the result order is not fixed.
            if (str.equals(namedValue.getName())) {
                arrayList.add(namedValue);
            }
        }
        return arrayList;
    }

    public Set<Banner> getBanners() {
        return new HashSet(this.banners);
    }
}
