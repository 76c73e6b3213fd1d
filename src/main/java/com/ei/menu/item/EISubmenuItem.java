/*
 * Pairs a display title with an arbitrary represented object; toString returns the title, and
 * equality is judged on the title alone.
 */
package com.ei.menu.item;

public class EISubmenuItem {
    private Object representedObject;
    private String title;

    public EISubmenuItem(String title, Object representedObject) {
        this.title = title;
        this.representedObject = representedObject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getRepresentedObject() {
        return representedObject;
    }

    public void setRepresentedObject(Object representedObject) {
        this.representedObject = representedObject;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Combines both fields with the usual multiply-by-31 scheme, counting a null field as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((representedObject == null) ? 0 : representedObject.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only the titles are compared, with null matching null, so two items with the same title
        // but different represented objects are equal; EIFragmentFilter relies on this to drop
        // repeats.
        EISubmenuItem other = (EISubmenuItem) obj;
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        return true;
    }
}
