package com.study.vascular.persistence.listener;

/** A choice list's state: 0 nothing chosen, 1 enough chosen, 2 other, 3 the sort order changed. */
public interface SelectionListener {
    void onSelectionChanged(int state);
}
