// Stand-in for the SenseTime beauty SDK's SenseTimeRenderCallback (package sensetime, not served
// by any registry): told when the beauty renderer opens and closes.
package sensetime;

public interface SenseTimeRenderCallback {
    void onStRenderOpened();

    void onStRenderClosed();
}
