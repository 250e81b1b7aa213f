package com.obvalin.model.userdata;

/**
 * The fleet's action rules, kept in the preferences.
 */
public class RuleDefinationLocal {
}
