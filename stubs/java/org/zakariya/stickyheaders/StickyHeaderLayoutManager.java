/*
 * Stand-in for org.zakariya.stickyheaders (not served): a vertical list in which each section's
 * header scrolls with its section.
 */
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {
    public StickyHeaderLayoutManager() {
        super(null);
    }
}
