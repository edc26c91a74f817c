// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// a one-argument callback usable as a lambda (A { ... }).
package huynguyen.hlibs.java;

public interface A<T> {
    void a(T t);
}
