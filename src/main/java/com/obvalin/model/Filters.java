package com.obvalin.model;

/**
 * The task list's filters, kept in the preferences.
 */
public class Filters {
}
