// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// a three-argument callback usable as a lambda (A2 { v, i, s -> ... }).
package huynguyen.hlibs.java;

public interface A2<T1, T2, T3> {
    void a(T1 t1, T2 t2, T3 t3);
}
