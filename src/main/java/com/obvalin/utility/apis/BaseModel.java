package com.obvalin.utility.apis;

/**
 * The maps service's answer to a directions request.
 */
public class BaseModel {
}
