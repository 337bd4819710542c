/*
 * Runs the AppRunner tests through JUnitCore, prints each failure's trace to stderr and a one-line
 * verdict to stdout, then exits with status 0 on success or 1 otherwise.
 */
package com.quavorio.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() for `mvn -q test-compile exec:exec@run-app`: runs AppRunner outside surefire. */
public final class RunApp {
  public static void main(String[] args) {
    Result r = JUnitCore.runClasses(AppRunner.class);
    for (Failure f : r.getFailures()) System.err.println(f.getTrace());
    System.out.println(r.wasSuccessful() ? "app ran OK" : "app run FAILED");
    System.exit(r.wasSuccessful() ? 0 : 1);
  }
}
