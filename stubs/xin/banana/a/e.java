// Stand-in for a predicate interface of the xin.banana utility library (xin.banana.a, not served
// by any registry; its public name is not known, so it keeps the name the code uses).
package xin.banana.a;

public interface e<T> {
    boolean test(T value);
}
