package org.elmelix.connect.api.model;

/**
 * A route of a mobile unit; the app reads none of its fields.
 */
public class ErvRoute {
}
