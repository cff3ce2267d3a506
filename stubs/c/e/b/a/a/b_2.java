/*
 * Stand-in for an ad SDK's ad listener, under the name that the app calls. The stand-in ad never
 * loads, so none of these is ever called.
 */
package c.e.b.a.a;

public abstract class b_2 {

    // The ad was closed.
    public void f() {
    }

    public void v() {
    }

    public void i() {
    }

    public void k() {
    }

    public void j() {
    }

    // The ad failed to load, with an error code.
    public void g(int errorCode) {
    }
}
