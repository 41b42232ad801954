/*
 * A LitePal-stored record of a saved document. LitePalSupport gives it save and delete, and
 * Serializable lets it travel in an Intent.
 */
package com.caltador.document.signature.entity;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A saved document: its title and the path of its image.
 */
public class DocumentModel extends LitePalSupport implements Serializable {

    /**
     * id has no setter; LitePal fills it when the row is saved or loaded.
     */
    private long id;
    private String path;
    private String title;

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
