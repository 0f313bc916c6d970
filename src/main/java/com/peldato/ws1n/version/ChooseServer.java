package com.peldato.ws1n.version;

public enum ChooseServer {
    American,
    Chinese,
    Multiple;

    /**
     * Resolved by name when the class loads, so renaming the American constant makes this throw
     * IllegalArgumentException.
     */
    public static final ChooseServer server = ChooseServer.valueOf("American");

}
