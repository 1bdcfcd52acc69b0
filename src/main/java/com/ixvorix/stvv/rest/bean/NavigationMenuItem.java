/*
 * Describes one extra drawer entry (id, title, type, target address and a display flag) ranked by
 * an integer order. Items can be filled by Gson or built through the setters.
 */
package com.ixvorix.stvv.rest.bean;

/**
 * An extra drawer item from the server; items sort by their order.
 */
public class NavigationMenuItem implements Comparable<NavigationMenuItem> {
    private String id;
    private int order;
    private String title;
    private boolean display;
    private String type;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(NavigationMenuItem other) {
        // Integer.compare avoids the overflow that order minus other.order could give. Orders 3
        // and 1 return a positive value, so the second item sorts first. Equal orders return 0,
        // which leaves their input order unchanged under a stable sort.
        return Integer.compare(order, other.order);
    }
}
