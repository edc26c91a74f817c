// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// a one-argument function returning R, usable as a lambda (F1<Boolean, String> { ... }).
package huynguyen.hlibs.java;

public interface F1<R, T> {
    R a(T t);
}
