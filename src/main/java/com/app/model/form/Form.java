package com.app.model.form;

import java.io.Serializable;

/**
 * Base of the objects passed between pages under the "param" extra.
 */
public class Form implements Serializable {
    /**
     * Starts the target page in a new task and clears the old one.
     */
    public boolean isOpenNewTask = false;
    /**
     * Finishes the current page after the target page is started.
     */
    public boolean closeCurrentPage = false;
}
