package com.study.vascular.model;

/**
 * A list entry: the item's id, its data and its view type. Entries with the same id are equal.
 */
public class RecycleViewItemData<T> {
    private final String id;
    private final T data;
    private final int type;

    public RecycleViewItemData(String id, T data, int type) {
        this.id = id;
        this.data = data;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public T getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecycleViewItemData && String.valueOf(id).equals(String.valueOf(((RecycleViewItemData) o).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
