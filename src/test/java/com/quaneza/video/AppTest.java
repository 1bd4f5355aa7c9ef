/*
 * Subclasses inherit both hooks, and JUnit runs a superclass's @Before methods before a subclass's
 * and its @After methods after a subclass's.
 */
package com.quaneza.video;

import org.junit.After;
import org.junit.Before;

/** Each test runs against the shared stub server, and leaves no request of its own in flight. */
public abstract class AppTest {

    @Before
    public void startServer() {
        TestServer.get();
    }

    @After
    public void settle() {
        TestServer.settle();
    }
}
