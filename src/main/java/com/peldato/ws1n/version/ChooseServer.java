/*
 * Defines three server options and fixes American as the selected one in the static server field.
 */
package com.peldato.ws1n.version;

public enum ChooseServer {
    American,
    Chinese,
    Multiple;

    public static final ChooseServer server = American;

}
