/*
 * Callback interface with a single no-argument completion notification method.
 */
package dalravex.cardrec;

public interface CompletionCallback {

  void onComplete();

}
