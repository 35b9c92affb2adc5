/*
 * Static helpers for lazily mapping and filtering Iterables, collecting them into lists and sets,
 * and combining sets. map and filter return Iterables whose iterator() builds a fresh
 * AbstractIterator over a fresh source iterator, so each pass re-runs the function or predicate on
 * every element.
 */
package com.quavatro.cyvozo.common.collect;

import com.quavatro.cyvozo.base.utils.guava.AbstractIterator;
import com.quavatro.cyvozo.mechanism.helper.AssertHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

public class Iterables {


    public static <T> Func1<T, Boolean> notNullPredicate() {
        return new Func1<T, Boolean>() {
            @Override
            public Boolean call(T t) {
                return isNotNull(t);
            }
        };
    }

    private static Boolean isNotNull(Object o) {
        return o != null;
    }

    private static final Action1 noOpAction = new Action1() {
        @Override
        public void call(Object o) {
            ignore(o);
        }
    };

    /**
     * One shared error handler that prints the throwable's stack trace to standard error.
     */
    private static final Action1<Throwable> printStackTraceAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            throwable.printStackTrace();
        }
    };

    public static Action1<Throwable> getPrintStackTraceAction() {
        return printStackTraceAction;
    }

    private static void ignore(Object o) {
    }

    public static <T, R> Iterable<R> map(Iterable<T> from, final Func1<T, R> function) {
        AssertHelper.assertTrue(from != null);
        AssertHelper.assertTrue(function != null);
        assert from != null;
        assert function != null;
        return new Iterable<R>() {
            @Override
            public Iterator<R> iterator() {
                return mapIterator(from, function);
            }
        };
    }

    private static Iterator mapIterator(Iterable iterable, final Func1 function) {
        // Runs once per iterator() request, so the mapped Iterable can be walked repeatedly, and
        // each walk starts a new source iterator.
        final Iterator iterator = iterable.iterator();
        return new AbstractIterator() {
            @Override
            protected Object computeNext() {
                if (iterator.hasNext()) {
                    return function.call(iterator.next());
                }
                return endOfData();
            }
        };
    }

    public static <T> Iterable<T> filter(final Iterable<? extends T> iterable, final Func1<T, Boolean>
            filter) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) filterIterator(iterable, filter);
            }
        };
    }

    private static Iterator filterIterator(Iterable iterable, final Func1 predicate) {
        final Iterator iterator = iterable.iterator();
        return new AbstractIterator() {
            @Override
            protected Object computeNext() {
                Object element;
                // This loop skips rejected elements: an even-number predicate over 1, 2, 3, 4
                // yields 2, then 4, then end of data. A predicate that returns null throws
                // NullPointerException on unboxing.
                while (iterator.hasNext()) {
                    element = iterator.next();
                    if ((Boolean) predicate.call(element)) {
                        return element;
                    }
                }
                return endOfData();
            }
        };
    }

    /**
     * An argument that is already a List is returned as is, so writes to the result change the
     * caller's list. Other Collections are copied into a new ArrayList, and anything else is
     * iterated element by element.
     */
    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        if (iterable instanceof List) {
            return (List<T>) iterable;
        }
        if (iterable instanceof Collection) {
            return new ArrayList<T>((Collection) iterable);
        }
        List<T> list = new ArrayList<T>();
        for (T element : iterable) {
            list.add(element);
        }
        return list;
    }

    public static <T> void forEach(Iterable<? extends T> iterable, Action1<T> function) {
        AssertHelper.assertTrue(iterable != null);
        AssertHelper.assertTrue(function != null);
        assert iterable != null;
        assert function != null;
        for (T elem : iterable) {
            function.call(elem);
        }
    }

    /**
     * Same three paths as toList: an existing Set is returned as is, a Collection is copied into a
     * HashSet, and other Iterables are iterated, with duplicates collapsing.
     */
    public static <T> Set<T> toSet(Iterable<T> iterable) {
        if (iterable instanceof Set) {
            return (Set<T>) iterable;
        }
        if (iterable instanceof Collection) {
            return new HashSet<T>((Collection) iterable);
        }
        Set<T> result = new HashSet<T>();
        for (T element : iterable) {
            result.add(element);
        }
        return result;
    }

    /**
     * Returns a new set of the elements found in exactly one of the two sets. For {1, 2, 3} and
     * {2, 3, 4}, the union {1, 2, 3, 4} minus the intersection {2, 3} gives {1, 4}.
     */
    public static <T> Set<T> difference(Set<T> set1, Set<T> set2) {
        Set<T> result = union(set1, set2);
        result.removeAll(intersection(set1, set2));
        return result;
    }

    /**
     * intersection and union both copy set1 into a new HashSet first, so neither input set is
     * modified.
     */
    public static <T> Set<T> intersection(Set<T> set1, Set<T> set2) {
        Set<T> result = new HashSet<T>(set1);
        result.retainAll(set2);
        return result;
    }

    public static <T> Set<T> union(Set<T> set1, Set<T> set2) {
        Set result = new HashSet(set1);
        result.addAll(set2);
        return result;
    }
}
