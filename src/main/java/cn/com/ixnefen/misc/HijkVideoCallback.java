/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package cn.com.ixnefen.misc;

public interface HijkVideoCallback {

}
