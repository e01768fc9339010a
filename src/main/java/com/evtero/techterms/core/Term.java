/*
 * Holds one glossary entry by adding a definition and a link to the id and title it inherits from
 * IndexedTerm.
 */
package com.evtero.techterms.core;

import java.io.Serializable;

public class Term extends IndexedTerm implements Serializable {

    protected String definition;
    protected String link;

    public Term() {}

    public Term(int id, String title, String def, String link, int order) {
        super(id, title);
        this.definition = def;
        this.link = link;
    }

    public String getDefinition() {
        return this.definition;
    }

    public String getLink() {
        return this.link;
    }

    public void setDefinition(String def) {
        this.definition = def;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Joins id, title and link with single spaces, so id 7, title RAM and link ram give "7 RAM
     * ram"; the definition is left out.
     */
    public String toString() {
        return this.id + " " + this.title + " " + this.link;
    }

}
