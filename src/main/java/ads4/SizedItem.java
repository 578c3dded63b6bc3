/*
 * A named item with mutable width, height and a data value of type T, compared on all four.
 */
package ads4;

import java.util.Objects;

public abstract class SizedItem<T> {
    public final String name;
    public int width;
    public int height;
    private T data;

    public SizedItem(String name) {
        this.name = name;
    }

    public T getData() {
        return this.data;
    }

    public int getHeight() {
        return this.height;
    }

    public String getName() {
        return this.name;
    }

    public int getWidth() {
        return this.width;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            SizedItem sizedItem = (SizedItem) obj;
            // Equality needs the same runtime class plus equal size, name and data. A null name
            // throws NullPointerException here.
            return this.width == sizedItem.width && this.height == sizedItem.height && this.name.equals(sizedItem.name) && Objects.equals(this.data, sizedItem.data);
        }
        return false;
    }

    public void setHeight(int i) {
        this.height = i;
    }

    public void setWidth(int i) {
        this.width = i;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Hashes only the name. This stays consistent with equals, since equal items share a name,
        // and the hash does not change when width, height or data change.
        return Objects.hash(this.name);
    }
}
