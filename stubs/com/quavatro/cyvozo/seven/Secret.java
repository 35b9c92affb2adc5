// Stand-in for the accompaniment-file converter Secret (package com.quavatro.cyvozo.seven; a native
// library that no registry serves and whose source is not in the project). The app asks it to turn
// an old-format accompaniment file into the new-format file at a second path. The stand-in has no
// converter: it never writes the file and answers false, so callers skip playing the track.
package com.quavatro.cyvozo.seven;

public class Secret {

    /**
     * Converts the file at sourcePath to targetPath; true when targetPath was written.
     */
    public boolean abc(String sourcePath, String targetPath) {
        return false;
    }
}
