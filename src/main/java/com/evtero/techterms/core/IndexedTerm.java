/*
 * Pairs a term's numeric id with its title; the tests build these to look terms up and open them
 * by id, while ordering looks only at the title.
 */
package com.evtero.techterms.core;

import java.io.Serializable;

/**
 * A term's id and title; terms sort alphabetically by title, ignoring case.
 */
public class IndexedTerm implements Comparable<IndexedTerm>, Serializable {

    protected int id;
    protected String title;

    public IndexedTerm() {}

    public IndexedTerm(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(IndexedTerm other) {
        // Compares titles without regard to case, so "cpu" and "CPU" tie whatever their ids; a
        // null title on either side throws.
        return this.title.compareToIgnoreCase(other.title);
    }

}
