/*
 * Callback contract that asks an implementer to reload its current page.
 */
package com.evtero.techterms;

interface PageReloader {
    public void reloadPage();
}
