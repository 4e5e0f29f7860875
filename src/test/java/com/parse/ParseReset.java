package com.parse;

/**
 * Test helper: Robolectric keeps Parse's static state between tests while each test gets a new
 * Application, whose onCreate initialises Parse again; this forgets the previous test's Parse.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // 1.17.3 throws here when the network permission was not granted at initialisation.
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
